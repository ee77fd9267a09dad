/*
 * Drives the cancel-SOS screen: the view model builds its first UI state from a config and a
 * separator-delimited reasons string, then reacts to actions. Password and reason changes rerun
 * validation, which stores both values and enables Confirm according to which inputs the config
 * requires. Confirm sends only the inputs the config asks for to the repository, then either emits
 * a success event or shows an error dialog, with a loading flag around the call. The domain state
 * carries no data and emits once.
 */
package com.belrorix.android.apis.model.panic.ui

import com.belrorix.android.apis.model.panic.repository.CancelSosRepository
import com.belrorix.android.apis.ui.compose.base.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update

class CancelSosViewModel(
    private val repository: CancelSosRepository,
    config: CancelSosConfig,
    reasonsString: String,
) : BaseViewModel<CancelSosUiState, Unit, CancelSosAction, CancelSosEvent>(
        initialUiState =
            CancelSosUiState(
                config = config,
                reasons = reasonsString.parseReasons(),
            ),
        initialDomainState = Unit,
    ) {
    /**
     * The domain flow emits a single Unit, so no domain data feeds into the UI state.
     */
    override val domainState: Flow<Unit> = flow { emit(Unit) }

    override suspend fun handleActions(action: CancelSosAction) {
        when (action) {
            is CancelSosAction.PasswordChanged ->
                validateConfirmEnabled(
                    password = action.password,
                    reason = state.value.uiState.selectedReason.orEmpty(),
                )

            is CancelSosAction.ReasonSelected ->
                validateConfirmEnabled(
                    password = state.value.uiState.password,
                    reason = action.reason,
                )

            is CancelSosAction.Confirm -> performCancelSos()

            CancelSosAction.DismissErrorDialog -> _state.update {
                it.copy(
                    errorMessage = "",
                    showErrorDialog = false,
                )
            }

            CancelSosAction.CloseScreen -> {
                submitEvent(CancelSosEvent.CloseSosScreen)
            }
        }
    }

    /**
     * Stores both inputs even when they are invalid and recomputes isConfirmEnabled from them; for
     * example, with PASSWORD_AND_REASON, password "123" and reason "Other" give false because the
     * password is shorter than four characters.
     */
    private fun validateConfirmEnabled(
        password: String,
        reason: String,
    ) {
        val screenUi = state.value.uiState
        val isValidReason = reason.isNotEmpty()
        val isValidPassword = password.length >= 4
        val validateConfirmEnabled =
            when (screenUi.config) {
                // A NONE config throws on the first password or reason change.
                CancelSosConfig.NONE -> throw IllegalArgumentException("Screen does not support NONE as config")
                CancelSosConfig.REASON -> isValidReason
                CancelSosConfig.PASSWORD -> isValidPassword
                CancelSosConfig.PASSWORD_AND_REASON -> isValidPassword && isValidReason
            }

        _state.update {
            it.copy(
                selectedReason = reason,
                password = password,
                isConfirmEnabled = validateConfirmEnabled,
            )
        }
    }

    private suspend fun performCancelSos() {
        _state.update { it.copy(isLoading = true) }
        val currentUi = _state.value
        // Inputs the config does not ask for are sent as null, so a value left in the state never
        // reaches the repository.
        val password =
            if (currentUi.config == CancelSosConfig.PASSWORD || currentUi.config == CancelSosConfig.PASSWORD_AND_REASON) {
                currentUi.password
            } else {
                null
            }
        val reason =
            if (currentUi.config == CancelSosConfig.REASON || currentUi.config == CancelSosConfig.PASSWORD_AND_REASON) {
                currentUi.selectedReason
            } else {
                null
            }

        val response =
            repository.cancelSos(
                password = password,
                reason = reason,
            )

        if (response.isSuccessful) {
            submitEvent(CancelSosEvent.CancelSosSuccess)
        } else {
            _state.update {
                it.copy(
                    errorMessage = "Failed to cancel SOS please try again",
                    showErrorDialog = true,
                )
            }
        }
        // Loading is cleared after both success and failure.
        _state.update { it.copy(isLoading = false) }
    }

    companion object {
        private const val SEPARATOR_CHARACTER = "|"

        // Splits the separator-delimited reasons into trimmed, non-empty entries.
        private fun String.parseReasons(): List<String> {
            if (this.isBlank()) return emptyList()
            // For example, " A | |B" yields ["A", "B"], because blank pieces are dropped after
            // trimming.
            return this.split(
                SEPARATOR_CHARACTER,
            )
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        }
    }
}
