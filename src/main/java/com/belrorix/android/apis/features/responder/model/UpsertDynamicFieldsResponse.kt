package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.quota.model.UserQuota
import java.sql.Date

/**
 * Response after upserting dynamic fields.
 */
data class UpsertDynamicFieldsResponse(
    @SerializedName("IncidentID")
    val incidentID: Long?,
    @SerializedName("UpdateTime")
    val updateTime: Date?,
    @SerializedName("ContactPersonsResponseSection")
    val contactPersonsResponseSection: ContactPersonsResponse?,
    @SerializedName("incidentSearchTimeMin")
    val incidentSearchTimeMin: Int?,
    @SerializedName("IncidentKindIconUrl")
    val incidentKindIconUrl: String?,
    @SerializedName("IncidentKindName")
    val incidentKindName: String?,
    @SerializedName("IncidentCallers")
    val incidentCallers: List<ContactPersonItem>?,
    @SerializedName("PriorityLevel")
    val priorityLevel: Int?,
    @SerializedName("TemplateId")
    val templateId: Int?,
    @SerializedName("DispatchRulesParameters")
    val dispatchRulesParameters: DispatchRulesParametersResponse?,
    @SerializedName("ErrorMessage")
    val errorMessage: UpsertIncidentErrorMessage?,
    @SerializedName("MissionTemplatesCount")
    val missionTemplatesCount: Int?,
    @SerializedName("StaticAssets")
    val staticAssets: List<Asset>?,
    @SerializedName("Latitude")
    val latitude: Double?,
    @SerializedName("Longitude")
    val longitude: Double?,
    @SerializedName("Street")
    val street: String?,
    @SerializedName("HasAssetsLiveVideoUrl")
    val hasAssetsLiveVideoUrl: Boolean?,
    @SerializedName("UserQuotaItems")
    val userQuotaItems: UserQuota?
)
