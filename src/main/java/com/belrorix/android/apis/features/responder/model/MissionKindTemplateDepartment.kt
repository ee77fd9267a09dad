/*
 * Holds one JSON record that Gson fills by matching each capitalized @SerializedName key to a
 * nullable property of the same meaning.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the JSON leaves that property null and callers
 * must check it.
 */
data class MissionKindTemplateDepartment(
    @SerializedName("MissionKindId") val missionKindId: Int?,
    @SerializedName("TemplateId") val templateId: Int?,
    @SerializedName("DepartmentId") val departmentId: Int?,
    @SerializedName("DepartmentName") val departmentName: String?,
    @SerializedName("MissionKindTemplateId") val missionKindTemplateId: Int?,
    @SerializedName("IconCodeId") val iconCodeId: Int?,
    @SerializedName("MissionKindTemplateDepartment") val missionKindTemplateDepartment: String?
)
