/*
 * Holds one notification record with its ids, time text, read flag and an optional payload.
 */
package com.belrorix.android.apis.features.notification.model

data class PushNotificationData(
    val id: Long,
    val mobileUserId: Long,
    val operationId: Long,
    val organizationId: Long,
    val payload: Payload?,
    val time: String,
    val isReadNotification: Boolean
)
