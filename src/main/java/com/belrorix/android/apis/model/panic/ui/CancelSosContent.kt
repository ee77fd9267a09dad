/*
 * Draws the SOS-cancel screen from a state snapshot and reports each user interaction back as a
 * CancelSosAction through one callback, so these composables keep no state of their own.
 * CancelSosContent reads config to decide whether the reason list, the password row or both
 * appear. ReasonList and PasswordBasicTextField draw those parts and pass selections and typed
 * text upward. The confirm button and the keyboard Done key both emit Confirm, and an error dialog
 * and a loading overlay are added according to flags in the same state. The previews build a
 * CancelSosViewModel around a stub repository that returns Response.success, then write fields
 * into its _state before showing CancelSosScreen.
 */
package com.belrorix.android.apis.model.panic.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.panic.repository.CancelSosRepository
import com.belrorix.android.apis.ui.compose.base.ViewModelState
import com.belrorix.android.apis.ui.compose.base.textResource

import kotlinx.coroutines.flow.update

import retrofit2.Response

/**
 * Nothing here changes state. Every visible change must come back as a new uiState after action
 * has been handled, so the caller must recompose with updated state for taps and typing to show
 * up.
 */
@Composable
fun CancelSosContent(
    state: ViewModelState<CancelSosUiState, Unit>,
    action: (CancelSosAction) -> Unit,
) {
    // accentBlue is shared by the dialog's Ok button and the confirm button so both use the same
    // accent color.
    val bgColor = Color(0xFFF2F2F7)
    val accentBlue = Color(0xFF007AFF)

    // The dialog is driven only by showErrorDialog. Tapping outside and tapping Ok both emit
    // DismissErrorDialog, and the dialog stays on screen on every recomposition until the handler
    // clears that flag.
    if (state.uiState.showErrorDialog) {
        AlertDialog(
            onDismissRequest = { action(CancelSosAction.DismissErrorDialog) },
            confirmButton = {
                TextButton(
                    onClick = { action(CancelSosAction.DismissErrorDialog) },
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.White,
                        contentColor = accentBlue,
                        disabledBackgroundColor = Color(0xFFE0E0E0),
                        disabledContentColor = Color(0xFF9E9E9E)
                    )
                ) {
                    Text("Ok")
                }
            },
            title = {
                Text("Error")
            },
            text = {
                Text(state.uiState.errorMessage)
            },
        )
    }

    // The screen root fills all available space with a fixed header surface followed by the body
    // column.
    Column(
        Modifier
            .fillMaxSize()
            .background(bgColor)
    ) {

        // The header wraps its own height and uses 4 dp elevation to sit above the body.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            color = Color.White,
            elevation = 4.dp,
        ) {
            Column {
                // Because clickable comes before padding in the modifier chain, the tap area for
                // Close includes the 16 dp padding, not just the text.
                Text(
                    text = textResource(R.string.close),
                    modifier = Modifier
                        .clickable { action(CancelSosAction.CloseScreen) }
                        .padding(all = 16.dp),
                    color = accentBlue
                )
                Text(
                    text = textResource(R.string.cancelSos), modifier = Modifier
                        .padding(
                            start = 16.dp,
                            bottom = 16.dp
                        ),
                    fontSize = 42.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Column {

            // The reason section appears only for REASON or PASSWORD_AND_REASON. With PASSWORD the
            // list is never composed, so ReasonSelected cannot be emitted.
            if (state.uiState.config == CancelSosConfig.REASON || state.uiState.config == CancelSosConfig.PASSWORD_AND_REASON) {
                // This is the only weighted child of the body column, so the 0.9 value has no
                // proportional effect. It takes whatever height is left after the unweighted
                // password and button section is measured, which keeps the confirm button on
                // screen below a long list.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .weight(0.9f)) {
                    // uppercase is applied at runtime to the resolved string, so the resource
                    // itself can stay in normal case.
                    Text(
                        text = textResource(R.string.reason_for_canceling).uppercase(),
                        modifier = Modifier.padding(
                            top = 24.dp,
                            start = 32.dp,
                            bottom = 16.dp
                        ),
                        color = Color(0x993C3C43),
                        fontSize = 13.sp,
                        fontWeight = FontWeight(400),
                        lineHeight = 16.sp
                    )
                    // The highlighted row comes only from selectedReason in state. A tap just
                    // emits ReasonSelected, and the check mark moves once the new state arrives.
                    ReasonList(
                        reasons = state.uiState.reasons,
                        selectedReason = state.uiState.selectedReason,
                        onReasonSelected = { reason ->
                            action(CancelSosAction.ReasonSelected(reason))
                        }
                    )
                }
            }

            Column(
                Modifier
                    .fillMaxWidth()) {
                // This padding and the label's own 16 dp start padding add up, so the password
                // label is inset 32 dp, the same as the reason header.
                Column(
                    Modifier
                        .padding(start = 16.dp, end = 16.dp)) {
                    // The password section appears only for PASSWORD or PASSWORD_AND_REASON.
                    if (state.uiState.config == CancelSosConfig.PASSWORD || state.uiState.config == CancelSosConfig.PASSWORD_AND_REASON) {
                        Text(
                            text = textResource(R.string.enter_your_password).uppercase(),
                            modifier = Modifier.padding(
                                start = 16.dp,
                                top = 24.dp,
                                bottom = 8.dp
                            ),
                            fontSize = 13.sp,
                            color = Color(0x993C3C43),
                            fontWeight = FontWeight(400),
                            lineHeight = 16.sp,
                        )
                        Row(
                            Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color.White)
                                .wrapContentHeight()
                                .fillMaxWidth()
                                .padding(start = 16.dp, top = 12.dp, bottom = 12.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = textResource(R.string.prompt_password),
                                fontSize = 17.sp,
                                lineHeight = 22.sp,
                                fontWeight = FontWeight(400))

                            // Pressing Done on the keyboard sends Confirm only when
                            // isConfirmEnabled is true, so Done does nothing while confirmation is
                            // disabled.
                            PasswordBasicTextField(
                                password = state.uiState.password,
                                onPasswordChange = {
                                    action(CancelSosAction.PasswordChanged(it))
                                },
                                onDone = {
                                    if (state.uiState.isConfirmEnabled) {
                                        action(CancelSosAction.Confirm)
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.White)
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(42.dp))
                    // The button also turns off while isLoading is true, so further taps cannot
                    // emit Confirm while a request is marked as running.
                    val enableButton = state.uiState.isConfirmEnabled && !state.uiState.isLoading
                    // Zero elevation in every state keeps the button flat, and its colors match
                    // the dialog button so that disabled looks the same in both.
                    Button(
                        onClick = { action(CancelSosAction.Confirm) },
                        shape = RoundedCornerShape(10.dp),
                        elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.White,
                            contentColor = accentBlue,
                            disabledBackgroundColor = Color(0xFFE0E0E0),
                            disabledContentColor = Color(0xFF9E9E9E)),
                        enabled = enableButton,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(44.dp)) {
                        Text(textResource(R.string.confirm))
                    }
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }

    // Dims the whole screen while the cancel request is running
    if (state.uiState.isLoading) {
        // The overlay fills the maximum size with translucent black and centers a spinner. It is
        // composed after the main column, so in a stacking parent it draws above the content.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.3f)),
            contentAlignment = Alignment.Center) {
            CircularProgressIndicator(
                color = Color.Gray
            )
        }
    }
}

/**
 * This field is stateless. It shows exactly the password it is given, sends each edit to
 * onPasswordChange, and changes only when the caller passes a new value back. Input is masked by
 * PasswordVisualTransformation, the keyboard opens as a password keyboard, and its Done key calls
 * onDone.
 */
@Composable
internal fun PasswordBasicTextField(
    password: String,
    onPasswordChange: (String) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied first and then the 24 dp start padding, so the caller's
    // width and background cover the padded area too.
    Box(modifier = modifier
        .padding(start = 24.dp)
        .background(Color.White)
    ) {
        // maxLines = 1 keeps the field to one line inside the row.
        BasicTextField(
            value = password,
            onValueChange = { onPasswordChange(it) },
            modifier = Modifier.fillMaxWidth(),
            maxLines = 1,
            textStyle = TextStyle(
                color = Color.Black,
                fontWeight = FontWeight.Normal,
                textDecoration = TextDecoration.None,
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = { onDone() }),
            visualTransformation = PasswordVisualTransformation(),
            cursorBrush = SolidColor(Color.Black),
            decorationBox = { innerTextField ->
                if (password.isEmpty()) {
                    // The placeholder is composed only while password is empty and disappears as
                    // soon as the first character arrives through state.
                    Text(
                        textResource(R.string.value),
                        color = Color.Gray,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start
                    )
                }
                innerTextField()
            }
        )
    }

}

/**
 * Each reason gets one tappable row. The check mark is chosen by string equality with
 * selectedReason, so a null selection shows no check, and duplicate reason strings would all show
 * it at once.
 */
@Composable
fun ReasonList(
    reasons: List<String>,
    selectedReason: String?,
    onReasonSelected: (String) -> Unit
) {
    // LazyColumn composes only the rows on screen, and the clip plus white background give the
    // whole list one rounded card.
    LazyColumn(
        modifier = Modifier
            .padding(start = 16.dp, end = 16.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)) {
        itemsIndexed(items = reasons) { index, reason ->
            Column(
                Modifier
                    .clip(RoundedCornerShape(16)),
            ) {
                // clickable comes before padding, so the entire padded row, not just the text,
                // reports the tap.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { onReasonSelected(reason) }
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the text all width not used by the icon, which pushes the
                    // check mark to the right edge.
                    Text(
                        text = reason,
                        fontSize = 17.sp,
                        fontWeight = FontWeight(400),
                        lineHeight = 22.sp,
                        modifier = Modifier.weight(1f).padding(top = 1.dp, bottom = 1.dp)
                    )
                    if (reason == selectedReason) {
                        Image(
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_single_check_tealish),
                            contentDescription = "Selected",
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
                // A divider goes after every row except the last. For three reasons, dividers
                // follow index 0 and index 1 only.
                if (index < reasons.size - 1) {
                    Divider(Modifier.padding(horizontal = 16.dp))
                }
            }
        }
    }
}

/**
 * Each preview writes straight into _state with update instead of sending actions, so it can show
 * a chosen selection or an enabled button without running any viewmodel logic.
 */
@Preview
@Composable
fun PreviewReasonOnly() {
    val viewModel = CancelSosViewModel(object : CancelSosRepository {
        override suspend fun cancelSos(password: String?, reason: String?): Response<Unit> = Response.success(Unit)
    }, CancelSosConfig.REASON, "Reason One|Reason Two|Alex does not hate me this time | 4 | 5 | 6 | 4 | 5 | 6  | 4 | 5 | 6 | 4 | 5 | 6 ")
    viewModel._state.update { it.copy(selectedReason = "Reason One", isConfirmEnabled = true) }

    CancelSosScreen(viewModel, {}, {})
}

@Preview
@Composable
fun PreviewPasswordOnly() {
    // The PASSWORD preview passes an empty reason string because this config never composes the
    // reason list.
    val viewModel = CancelSosViewModel(object : CancelSosRepository {
        override suspend fun cancelSos(password: String?, reason: String?): Response<Unit> = Response.success(Unit)
    }, CancelSosConfig.PASSWORD, "")
    viewModel._state.update { it.copy(password = "1234", isConfirmEnabled = true) }

    CancelSosScreen(viewModel, {}, {})
}

@Preview
@Composable
fun PreviewPasswordAndReason() {
    val viewModel = CancelSosViewModel(object : CancelSosRepository {
        override suspend fun cancelSos(password: String?, reason: String?): Response<Unit> = Response.success(Unit)
    }, CancelSosConfig.PASSWORD_AND_REASON, "Reason One|Reason Two|Alex does not hate me this time")
    // Here password is empty while isConfirmEnabled is true, so the preview shows the placeholder
    // text and an enabled confirm button together.
    viewModel._state.update { it.copy(selectedReason = "Reason Two", password = "", isConfirmEnabled = true) }

    CancelSosScreen(viewModel, {}, {})
}
