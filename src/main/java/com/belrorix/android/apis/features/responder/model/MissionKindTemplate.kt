/*
 * Describes one template linked to a mission kind. Gson deserializes it together with nested lists
 * of department entries and dynamic field responses, and it reads the element types from the
 * declared List generics.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class MissionKindTemplate(

        @SerializedName("MissionKindId")
        val missionKindId: Int?,

        @SerializedName("TemplateId")
        val templateId: Int?,

        @SerializedName("MissionKindTemplateId")
        val missionKindTemplateId: Int?,

        @SerializedName("TemplateName")
        val templateName: String?,

        @SerializedName("TemplateDisplayName")
        val templateDisplayName: String?,

        @SerializedName("IsServerRequired")
        val isServerRequired: Boolean?,

        @SerializedName("IsDefultReporterTemplate")
        val isDefultReporterTemplate: Boolean?,

        @SerializedName("IsMobileRequired")
        val isMobileRequired: Boolean?,

        @SerializedName("MissionKindTemplateDepartments")
        val missionKindTemplateDepartments: List<MissionKindTemplateDepartment>?,

        @SerializedName("DynamicFields")
        val dynamicFields: List<DynamicFieldResponse>?

)
