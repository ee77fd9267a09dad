/*
 * Gson request body that saves one checklist value for an incident, where the organization id is
 * an Int and the user, value and checklist ids are strings.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class UpsertCheckListRequest(
    @SerializedName("OrganizationId")
    val orgId: Int,
    @SerializedName("IncidentId")
    val incidentID: Long,
    @SerializedName("UserId")
    val userId: String,
    @SerializedName("ChecklistValue")
    val checklistValue: String,
    @SerializedName("ChecklistId")
    val checklistId: String,
)
