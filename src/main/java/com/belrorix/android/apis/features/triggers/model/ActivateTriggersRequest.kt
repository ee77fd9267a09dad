/*
 * Gson serializes this request body; the trigger type defaults to 1, and the location fields stay
 * null, which Gson omits, until set after construction.
 */
package com.belrorix.android.apis.features.triggers.model

import com.google.gson.annotations.SerializedName

data class ActivateTriggersRequest(
    @SerializedName("UserId") val userId: Long,
    @SerializedName("PolicyId") val policyId: String,
    @SerializedName("UserPolicyTriggerType") val userPolicyTriggerType: Int = 1,
    @SerializedName("CreationAgeInSec") var creationAgeInSec: Long? = null,
    @SerializedName("Lat") var lat: Double? = null,
    @SerializedName("Lng") var lng: Double? = null,
)
