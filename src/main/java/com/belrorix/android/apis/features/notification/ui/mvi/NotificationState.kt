/*
 * Domain state holding the list mapped from the repository, which is empty until the first
 * emission.
 */
package com.belrorix.android.apis.features.notification.ui.mvi

import com.belrorix.android.apis.features.notification.model.LocalPushNotification

data class NotificationState(
    val notifications: List<LocalPushNotification> = emptyList(),
)
