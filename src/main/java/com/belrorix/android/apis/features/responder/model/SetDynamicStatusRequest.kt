/*
 * Carries the body that reports a user's dynamic status on an incident.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * The three ids are required, and only userText may be null.
 */
data class SetDynamicStatusRequest(
    @SerializedName("IncidentId") val incidentId: Long,
    @SerializedName("UserId") val userId: Long,
    @SerializedName("StatusId") val statusId: Int,
    @SerializedName("UserText") val userText: String?
)
