package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

/**
 * Data class to represent a response of incident.
 */
data class IncidentData(
    @SerializedName("Total")
    val total: Int,
    @SerializedName("IncidentQueryResponses")
    val incidentQueryResponses: List<IncidentQueryResponse> = listOf()
)
