/*
 * Drives the notifications screen by turning actions into repository calls. The notification list
 * comes from mapping the repository's push-notification flow into domain state. Selecting or
 * clearing notifications updates them through the repository and, on success, refetches the list
 * and the user notification count. Selecting also sets the loading flag around that work and then
 * emits a one-off event with the chosen notification.
 */
package com.belrorix.android.apis.features.notification.ui

import com.belrorix.android.apis.features.notification.model.LocalPushNotification
import com.belrorix.android.apis.features.notification.repo.PushNotificationRepository
import com.belrorix.android.apis.features.notification.ui.mvi.NotificationAction
import com.belrorix.android.apis.features.notification.ui.mvi.NotificationEvent
import com.belrorix.android.apis.features.notification.ui.mvi.NotificationState
import com.belrorix.android.apis.features.notification.ui.mvi.UiNotificationState
import com.belrorix.android.apis.ui.compose.base.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import localization.AppLog

class NotificationViewModel(private val repo: PushNotificationRepository) :
    BaseViewModel<UiNotificationState, NotificationState, NotificationAction, NotificationEvent>(
        UiNotificationState(),
        NotificationState()
    ) {

    /**
     * Each repository emission replaces the whole list and is never merged with earlier ones.
     */
    override val domainState: Flow<NotificationState> =
        repo.pushNotifications.map { NotificationState(it) }

    override suspend fun handleActions(action: NotificationAction) {
        when (action) {
            is NotificationAction.OnSelect -> onNotificationSelect(action.notification)
            // Sends the list held in state when the action is handled, even if that list is empty.
            NotificationAction.ClearAll -> clearNotifications(state.value.domainState.notifications)
            NotificationAction.GetNotifications -> repo.getPushNotifications()
        }
    }

    private suspend fun clearNotifications(notifications: List<LocalPushNotification>) {
        AppLog.log("Clear selected notifications: ${notifications.size}")
        val result = repo.updatePushNotifications(notifications)

        // On failure the list and count are not refetched.
        if (result.isFailure) {
            return
        }

        repo.getPushNotifications()
        repo.getCountUserPushNotification()
    }

    private suspend fun onNotificationSelect(notification: LocalPushNotification) {
        AppLog.log("Notification selected clear from the list and open screen")

        // The flag stays set through the update and refetch. It is cleared even after a failed
        // update, because the failure path only returns early.
        _state.update { it.copy(isLoading = true) }
        clearNotifications(listOf(notification))
        _state.update { it.copy(isLoading = false) }

        // Sent whether or not the update succeeded, since clearNotifications returns no result.
        submitEvent(NotificationEvent.OnSelect(notification))
    }
}
