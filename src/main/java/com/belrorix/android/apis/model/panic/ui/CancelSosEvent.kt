/*
 * One-off outcomes that tell the screen to report success or simply close.
 */
package com.belrorix.android.apis.model.panic.ui

sealed class CancelSosEvent {
    data object CancelSosSuccess : CancelSosEvent()
    data object CloseSosScreen : CancelSosEvent()
}
