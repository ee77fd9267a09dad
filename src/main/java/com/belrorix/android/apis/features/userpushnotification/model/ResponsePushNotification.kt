/*
 * Decodes the response to the notification-list call, pairing the notifications with user
 * identifiers and a count.
 */
package com.belrorix.android.apis.features.userpushnotification.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * pushCount is read from its own JSON field and is not computed from the list's size.
 */
@Serializable
data class ResponsePushNotification(
    @SerialName("OrganizationId") val orgId:Long,
    @SerialName("MobileUserId") val mobileId:Long,
    @SerialName("PushMethodId") val pushMethodId:Long,
    @SerialName("PushNotificationCount") val pushCount: Int,
    @SerialName("PushNotifications") val pushNotificationList: List<PushNotification>
)
