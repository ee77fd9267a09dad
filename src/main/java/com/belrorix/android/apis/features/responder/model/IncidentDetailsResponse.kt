/*
 * Holds the incident details payload that Gson decodes, matching each PascalCase JSON key to its
 * camelCase property through @SerializedName.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a missing key leaves null rather than failing. isEmpty arrives as
 * an Int, not a Boolean, and assignedId and taskId are strings.
 */
data class IncidentDetailsResponse(
    @SerializedName("IncidentDetailsData")
    val incidentDetailsData: IncidentDetails?,
    @SerializedName("IsSos")
    val isSos: Boolean?,
    @SerializedName("IncidentId")
    val incidentId: Int?,
    @SerializedName("OrgId")
    val orgId: Int?,
    @SerializedName("IsEmpty")
    val isEmpty: Int?,
    @SerializedName("HasVideoFeeds")
    val hasVideoFeeds: Boolean?,
    @SerializedName("DynamicFieldsCount")
    val dynamicFieldsCount: Int?,
    @SerializedName("IsRequiredFormFieldValidated")
    val isRequiredFormFieldValidated: Boolean?,
    @SerializedName("HasLiveVideos")
    val hasLiveVideos: Boolean?,
    @SerializedName("AssignedId")
    val assignedId: String?,
    @SerializedName("MissionUnitCreator")
    val missionUnitCreator: Int?,
    @SerializedName("TaskId")
    val taskId: String?,
    @SerializedName("UsersActiveInIncident")
    val usersActiveInIncident: List<UserActiveInIncident>?
)
