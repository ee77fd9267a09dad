/*
 * Models the JSON reply that Gson parses after an incident report, matching each field by the key
 * in its @SerializedName. Besides the incident ID and update time, it returns the contact-person
 * results, the incident's callers, static assets, dispatch parameters, location fields and the
 * user's quota items from the quota feature. An error message, when present, arrives in the same
 * object. One key, incidentSearchTimeMin, starts in lowercase unlike the rest, so the JSON must
 * spell it exactly that way.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.quota.model.QuotaItem

data class IncidentReportResponse(
    @SerializedName("IncidentID")
    val incidentId: Long,
    @SerializedName("UpdateTime")
    val updateTime: String,
    @SerializedName("ContactPersonsResponseSection")
    val contactPersonsResponseSection: ContactPersonsResponseSection,
    @SerializedName("incidentSearchTimeMin")
    val incidentSearchTimeMin: String,
    @SerializedName("IncidentKindIconUrl")
    val incidentKindIconUrl: String,
    @SerializedName("IncidentKindName")
    val incidentKindName: String,
    @SerializedName("IncidentCallers")
    val incidentCallers: List<IncidentCallers>,
    @SerializedName("PriorityLevel")
    val priorityLevel: Int,
    @SerializedName("TemplateId")
    val templateId: Int,
    @SerializedName("DispatchRulesParameters")
    val dispatchRulesParameters: DispatchRulesParameters,
    @SerializedName("ErrorMessage")
    val errorMessage: ErrorMessage? = null,
    @SerializedName("MissionTemplatesCount")
    val missionTemplatesCount: Int,
    @SerializedName("StaticAssets")
    val staticAssets: List<StaticAssets>,
    @SerializedName("Latitude")
    val latitude: Double,
    @SerializedName("Longitude")
    val longitude: Double,
    @SerializedName("Street")
    val street: String,
    @SerializedName("HasAssetsLiveVideoUrl")
    val hasAssetsLiveVideoUrl: Boolean,
    @SerializedName("UserQuotaItems")
    val quotaItems: List<QuotaItem>?
) {
    companion object {
        /**
         * Fills numbers with -1, strings with empty text, lists with empty lists and nested
         * objects with their own empty instances. errorMessage gets ErrorMessage.empty, not the
         * constructor's null default.
         */
        val empty = IncidentReportResponse(
            -1L,
            "",
            ContactPersonsResponseSection(emptyList()),
            "",
            "",
            "",
            emptyList(),
            -1,
            -1,
            DispatchRulesParameters.empty,
            ErrorMessage.empty,
            -1,
            emptyList(),
            -1.0,
            -1.0,
            "",
            false,
            emptyList()
        )
    }
}
