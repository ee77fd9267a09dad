/*
 * Describes a template attached to a mission kind, read from JSON by Gson under the server's field
 * names, together with its list of department entries. Equality and hashing take in all eight
 * properties, including that list. Two templates therefore match only when their lists hold equal
 * elements in the same order.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class KindTemplates(
    @SerializedName("MissionKindId")
    var missionKindId: Long,
    @SerializedName("TemplateId")
    var templateId: Int,
    @SerializedName("MissionKindTemplateId")
    var missionKindTemplateId: Long,
    @SerializedName("TemplateName")
    var templateName: String,
    @SerializedName("TemplateDisplayName")
    var templateDisplayName: String,
    @SerializedName("IsServerRequired")
    var isServerRequired: Boolean,
    @SerializedName("IsMobileRequired")
    var isMobileRequired: Boolean,
    @SerializedName("MissionKindTemplateDepartments")
    var missionKindTemplateDepartments: List<MissionKindTemplateDepartments>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KindTemplates) return false

        if (missionKindId != other.missionKindId) return false
        if (templateId != other.templateId) return false
        if (missionKindTemplateId != other.missionKindTemplateId) return false
        if (templateName != other.templateName) return false
        if (templateDisplayName != other.templateDisplayName) return false
        if (isServerRequired != other.isServerRequired) return false
        if (isMobileRequired != other.isMobileRequired) return false
        if (missionKindTemplateDepartments != other.missionKindTemplateDepartments) return false

        return true
    }

    /**
     * Uses the same 31-based folding over the fields that equals checks. The Long ids go through
     * hashCode, while templateId, an Int, is added directly.
     */
    override fun hashCode(): Int {
        var result = missionKindId.hashCode()
        result = 31 * result + templateId
        result = 31 * result + missionKindTemplateId.hashCode()
        result = 31 * result + templateName.hashCode()
        result = 31 * result + templateDisplayName.hashCode()
        result = 31 * result + isServerRequired.hashCode()
        result = 31 * result + isMobileRequired.hashCode()
        result = 31 * result + missionKindTemplateDepartments.hashCode()
        return result
    }

    /**
     * Leaves out both required flags and the department list. For example, ids 5, 2 and 9 with
     * name "a" and display name "A" give "[ MissionKindId=5, TemplateId=2,
     * MissionKindTemplateId=9, TemplateName=a, TemplateDisplayName=A]". IncidentType's toString
     * shows this text for its first template.
     */
    override fun toString(): String {
        return "[ MissionKindId=" + missionKindId +
                ", TemplateId=" + templateId +
                ", MissionKindTemplateId=" + missionKindTemplateId +
                ", TemplateName=" + templateName +
                ", TemplateDisplayName=" + templateDisplayName +
                "]"
    }
}
