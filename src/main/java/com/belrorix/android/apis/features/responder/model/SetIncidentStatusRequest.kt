/*
 * Gson request body for changing an incident's status, carrying incident, user and status ids and
 * the reporter's coordinates.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Callers must supply both coordinates, while allowMultiFormsValidation defaults to true and
 * locationAgeInSeconds to 5 when omitted.
 */
data class SetIncidentStatusRequest(
    @SerializedName("IncidentId")
    val incidentID: Long,
    @SerializedName("UserId")
    val userId: Long,
    @SerializedName("StatusId")
    val statusId: Int,
    @SerializedName("AllowMultiFormsValidation")
    val allowMultiFormsValidation: Boolean = true,
    @SerializedName("LocationAgeInSeconds")
    val locationAgeInSeconds: Int = 5,
    @SerializedName("Latitude")
    val latitude: Double,
    @SerializedName("Longtitude")
    val longitude: Double
)
