/*
 * Gson parses a lock record into these fields from capitalized JSON keys, and every field is
 * nullable, so any key missing from the response leaves null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

data class GenericLock(
    @SerializedName("_id") val _id: String?,
    @SerializedName("Expiration") val expiration: Date?,
    @SerializedName("OrganizationId") val organizationId: Int?,
    @SerializedName("UserId") val userId: Long?,
    @SerializedName("UserDisplayName") val userDisplayName: String?,
    @SerializedName("Key") val key: String?
)
