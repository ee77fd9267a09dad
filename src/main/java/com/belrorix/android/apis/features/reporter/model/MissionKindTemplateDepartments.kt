/*
 * Gson-mapped record linking a mission kind and template to one department, with that department's
 * name and icon details.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so callers can reassign values after parsing.
 */
data class MissionKindTemplateDepartments(
        @SerializedName("MissionKindId")
        var missionKindId: Int,
        @SerializedName("TemplateId")
        var templateId: Long,
        @SerializedName("DepartmentId")
        var departmentId: Long,
        @SerializedName("DepartmentName")
        var departmentName: String,
        @SerializedName("MissionKindTemplateId")
        var missionKindTemplateId: Long,
        @SerializedName("IconCodeId")
        var iconCodeId: String,
        @SerializedName("DepartmentIconUrl")
        var departmentIconUrl: String
)
