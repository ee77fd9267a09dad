/*
 * Gson parses the checklists grouped by user for one incident, along with the organization and
 * user IDs, and leaves any field null when its key is absent.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class GetCheckListReponse(
    @SerializedName("OrganizationId") val organizationId: Int?,
    @SerializedName("IncidentId") val incidentId: Long?,
    @SerializedName("UserId") val userId: Long?,
    @SerializedName("Checklists") val checklists: List<ChecklistByUser>?
)
