/*
 * Wraps a list of notification updates under the PushNotificationsToUpdate key, so they serialize
 * as one object.
 */
package com.belrorix.android.apis.features.userpushnotification.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserUpdatePushNotifications(
    @SerialName("PushNotificationsToUpdate")
    val updatePushNotificationList: List<UpdatePushNotification>,
)
