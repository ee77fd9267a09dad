/*
 * One incident query hit: its _id plus an optional, nullable details section.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class IncidentQueryResponse(
    @SerializedName("_id")
    val _id: String,
    @SerializedName("IncidentDetailsSection")
    val incidentDetailsSection: IncidentDetailsSection?
)
