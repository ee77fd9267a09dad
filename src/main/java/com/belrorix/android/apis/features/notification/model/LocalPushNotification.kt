/*
 * Bundles one local notification's operation type, time, body text and ids; only incidentId is
 * nullable.
 */
package com.belrorix.android.apis.features.notification.model

data class LocalPushNotification(
    val action: OperationId,
    val time: TimeResult,
    val body: String,
    val incidentId: Long?,
    val operationId: Long,
    val mobileUserId: Long,
    val organizationId: Long,
    val notificationId: Long
)
