/*
 * User inputs the cancel screen reports, from typing a password to confirming or closing.
 */
package com.belrorix.android.apis.model.panic.ui

sealed class CancelSosAction {
    data class PasswordChanged(val password: String) : CancelSosAction()
    data class ReasonSelected(val reason: String) : CancelSosAction()
    data object Confirm : CancelSosAction()
    data object DismissErrorDialog : CancelSosAction()
    data object CloseScreen : CancelSosAction()
}
