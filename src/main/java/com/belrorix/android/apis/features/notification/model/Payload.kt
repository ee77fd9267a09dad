/*
 * Describes a serializable push payload: required data, plus priority and notification that
 * default to null.
 */
package com.belrorix.android.apis.features.notification.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class Payload(
    val data: DataPayload,
    val priority: String? = null,
    val notification: NotificationBody? = null
)
