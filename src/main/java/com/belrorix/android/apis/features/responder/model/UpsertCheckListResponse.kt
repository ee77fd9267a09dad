/*
 * Gson-mapped reply that echoes a saved checklist entry, returning the value as a Boolean and the
 * ids as numbers.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the reply reads as null and callers must check
 * each property before use.
 */
data class UpsertCheckListResponse(
    @SerializedName("OrganizationId")
    val organizationId: Int?,
    @SerializedName("UserId")
    val userId: Long?,
    @SerializedName("IncidentId")
    val incidentId: Long?,
    @SerializedName("ChecklistValue")
    val checklistValue: Boolean?,
    @SerializedName("ChecklistId")
    val checklistId: Int?,
    @SerializedName("ChecklistDesc")
    val checklistDesc: String?
)
