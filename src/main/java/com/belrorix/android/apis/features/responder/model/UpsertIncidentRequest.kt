package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Request for upserting an incident.
 */
data class UpsertIncidentRequest(
    @SerializedName("IncidentId")
    val incidentId: Long,
    @SerializedName("IncidentDetailsSection")
    val incidentDetailsSection: IncidentDetailsSection
)
