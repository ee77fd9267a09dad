/*
 * Holds a notification's optional data fields; each defaults to null, so absent keys deserialize
 * as null.
 */
package com.belrorix.android.apis.features.notification.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class DataPayload (
    val operationId : String? = null,
    val operationName : String? = null,
    val organizationId: Int?  = null,
    val incidentId: Long? = null,
    val display : String? = null
)
