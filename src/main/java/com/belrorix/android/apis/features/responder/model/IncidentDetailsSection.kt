/*
 * Pairs an update policy code with its incident details data for Gson decoding.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class IncidentDetailsSection(
    @SerializedName("UpdatePolicy")
    val updatePolicy: Int,
    @SerializedName("IncidentDetailsData")
    val incidentDetailsData: IncidentDetailsData
)
