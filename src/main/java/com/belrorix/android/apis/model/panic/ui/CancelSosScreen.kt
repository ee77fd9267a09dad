/*
 * Binds the cancel-SOS view model to the screen: state is collected and drawn by CancelSosContent,
 * user actions go back through submitAction, and events fire the success or close callbacks.
 */
package com.belrorix.android.apis.model.panic.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

@Composable
fun CancelSosScreen(
    viewModel: CancelSosViewModel,
    onSuccess: () -> Unit,
    onClose: () -> Unit
) {
    val viewState by viewModel.state.collectAsState()

    // The Unit key starts collection once rather than on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.events.collect { effect ->
            when (effect) {
                is CancelSosEvent.CancelSosSuccess -> onSuccess()
                CancelSosEvent.CloseSosScreen -> onClose()
            }
        }
    }

    CancelSosContent(
        state = viewState,
        action = { viewModel.submitAction(it) }
    )
}
