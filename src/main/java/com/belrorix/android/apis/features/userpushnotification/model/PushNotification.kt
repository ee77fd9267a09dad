/*
 * Holds one push notification as decoded from the server's JSON by kotlinx.serialization.
 */
package com.belrorix.android.apis.features.userpushnotification.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Id has no SerialName, so its JSON key must match the property name exactly.
 */
@Serializable
data class PushNotification(
    val Id:Long,
    @SerialName("OperationId") val operationId:Long,
    @SerialName("Payload") val payload:String,
    @SerialName("SentTime") val time:String,
    @SerialName("IsReadNotification") val isReadNotification:Boolean
)
