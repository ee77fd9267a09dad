/*
 * An event carrying the selected notification, emitted after the view model tries to clear it.
 */
package com.belrorix.android.apis.features.notification.ui.mvi

import com.belrorix.android.apis.features.notification.model.LocalPushNotification

sealed interface NotificationEvent {
    data class OnSelect(val notification: LocalPushNotification) : NotificationEvent
}
