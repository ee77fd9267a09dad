/*
 * Renders a notification list screen with Jetpack Compose from a ViewModelState. It shows either
 * an empty-state message or a scrollable list of notification rows above a fixed clear-all bar,
 * and lays a loader over both while loading. User input leaves only as NotificationAction values
 * through the one action callback, which NotificationsContent passes down to each row and to the
 * clear-all button. Tapping a row sends OnSelect with that notification, and the button sends
 * ClearAll. Displayed data comes from domainState, while uiState only controls the loading
 * overlay.
 */
package com.belrorix.android.apis.features.notification.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.notification.model.LocalPushNotification
import com.belrorix.android.apis.features.notification.ui.mvi.NotificationAction
import com.belrorix.android.apis.features.notification.ui.mvi.NotificationState
import com.belrorix.android.apis.features.notification.ui.mvi.UiNotificationState
import com.belrorix.android.apis.ui.compose.base.ViewModelState
import com.belrorix.android.apis.ui.compose.base.textResource

import loader.SnapLoader

@Composable
fun NotificationsContent(
    state: ViewModelState<UiNotificationState, NotificationState>,
    action: (NotificationAction) -> Unit
) {
    Surface {
        // Box stacks its children, so the loader drawn after the Column sits on top of the list or
        // empty message rather than replacing it.
        Box {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center
            ) {
                // An empty list shows only the message, centred vertically by the Column's Center
                // arrangement. The clear-all bar appears only when there is at least one
                // notification.
                if (state.domainState.notifications.isEmpty()) {
                    NoResultsView()
                } else {
                    // weight(1.0f) gives the list all the height left over after ClearAllView's
                    // fixed 70dp, so the bar stays pinned at the bottom while the list scrolls
                    // above it.
                    LazyColumn(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .fillMaxWidth()
                            .weight(1.0f),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        items(state.domainState.notifications) {
                            NotificationViewItem(it, action)
                        }
                    }
                    ClearAllView(action)
                }
            }

            // Loading is checked separately from the list contents, so the loader can appear over
            // either the empty message or the list.
            if (state.uiState.isLoading) {
                SnapLoader()
            }
        }
    }
}

@Composable
private fun ClearAllView(action: (NotificationAction) -> Unit) {
    Row(
        modifier = Modifier
            .height(70.dp)
            .fillMaxWidth()
            .background(Color(0xFFE8E8E8)),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button clears nothing itself; it only emits ClearAll and leaves the handling to
        // whoever supplies action.
        Button(
            onClick = { action.invoke(NotificationAction.ClearAll) },
            colors = ButtonDefaults.buttonColors(Color(0xFF2196F3)),
            modifier = Modifier.padding(horizontal = 30.dp, vertical = 10.dp)
        ) {
            Text(text = textResource(R.string.clear_all))
        }

    }
}

@Composable
private fun NoResultsView() {
    Text(
        modifier = Modifier.fillMaxWidth(),
        text = textResource(R.string.tv_notification_empty),
        color = Color.Gray,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center
    )
}

/**
 * Declared internal rather than private, so other code in the module can reuse a single row
 * outside this screen.
 */
@Composable
internal fun NotificationViewItem(
    notification: LocalPushNotification,
    action: (NotificationAction) -> Unit,
) {
    Column {
        Column(
            verticalArrangement = Arrangement.Center,
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    action.invoke(NotificationAction.OnSelect(notification))
                }
                .padding(horizontal = 10.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                // The action's string resource is formatted with the incident id as its argument.
                // A null id passes an empty string instead, so the resource still formats without
                // a number.
                Text(
                    textResource(
                        notification.action.resId,
                        notification.incidentId?.toString() ?: ""
                    ),
                    modifier = Modifier
                        .weight(1f),
                    color = Color.Gray,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                )
                // Joins the numeric time value and the unit text with a space. For example, value
                // 5 yields "5 " followed by the resource text, while a null value leaves just a
                // leading space before it.
                Text(
                    "${notification.time.value?.toString() ?: ""} ${
                        textResource(
                            notification.time.resId
                        )
                    }",
                    color = Color.Gray,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // The body is cut to two lines with an ellipsis so that long messages keep every row
            // compact and the same layout.
            Text(
                modifier = Modifier.padding(horizontal = 10.dp).fillMaxWidth(),
                text = notification.body,
                color = Color.Black,
                fontSize = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
        Spacer(modifier = Modifier.height(10.dp))
        Divider(modifier = Modifier.fillMaxWidth())
    }
}
