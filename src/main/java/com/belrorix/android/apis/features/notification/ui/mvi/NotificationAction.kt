/*
 * The inputs the notification view model accepts: select one notification, clear every held
 * notification, or fetch the list.
 */
package com.belrorix.android.apis.features.notification.ui.mvi

import com.belrorix.android.apis.features.notification.model.LocalPushNotification

sealed interface NotificationAction {
    data class OnSelect(val notification: LocalPushNotification) : NotificationAction
    data object ClearAll : NotificationAction
    data object GetNotifications : NotificationAction
}
