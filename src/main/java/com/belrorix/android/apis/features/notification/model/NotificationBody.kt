/*
 * Wraps an optional body string; a missing body field decodes to null.
 */
package com.belrorix.android.apis.features.notification.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class NotificationBody(val body : String? = null)
