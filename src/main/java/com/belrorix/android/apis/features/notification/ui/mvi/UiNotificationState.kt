/*
 * UI-only state, where isLoading is true while a selected notification is being cleared.
 */
package com.belrorix.android.apis.features.notification.ui.mvi

data class UiNotificationState(
    val isLoading: Boolean = false,
)
