/*
 * Holds one incident category as Gson reads it from JSON, where each SerializedName key maps a
 * server field name onto a property. Equality and hashing are written out over the fifteen
 * constructor properties, so the selection flag never affects set or map lookups. The text form
 * shows the display name, the form flag and the first attached template. A shared EMPTY value
 * serves as a placeholder category.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class IncidentType(
    @SerializedName("ID")
    var id: Long,
    @SerializedName("Name")
    var name: String,
    @SerializedName("HasRules")
    var hasRules: Boolean,
    @SerializedName("IconCodeId")
    var iconCodeId: Int,
    @SerializedName("IconUrl")
    var iconUrl: String,
    @SerializedName("DisplayName")
    var displayName: String,
    @SerializedName("MissionKindTags")
    var missionKindTags: String,
    @SerializedName("ArrivalTime")
    var arrivalTime: Int,
    @SerializedName("CompletionTime")
    var completionTime: Int,
    @SerializedName("HasForm")
    var hasForm: Boolean,
    @SerializedName("IsSos")
    var isSos: Boolean,
    @SerializedName("ActiveSOSWhenSLADone")
    var activeSOSWhenSLADone: Boolean,
    @SerializedName("kindTemplates")
    var kindTemplates: List<KindTemplates>?,
    @SerializedName("SLADispatchTime")
    var slaDispatchTime: String,
    @SerializedName("Priority")
    var priority: Int
) {

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and copy; two
     * instances that differ only in selection compare equal.
     */
    var isSelected: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IncidentType) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (hasRules != other.hasRules) return false
        if (iconCodeId != other.iconCodeId) return false
        if (iconUrl != other.iconUrl) return false
        if (displayName != other.displayName) return false
        if (missionKindTags != other.missionKindTags) return false
        if (arrivalTime != other.arrivalTime) return false
        if (completionTime != other.completionTime) return false
        if (hasForm != other.hasForm) return false
        if (isSos != other.isSos) return false
        if (activeSOSWhenSLADone != other.activeSOSWhenSLADone) return false
        if (kindTemplates != other.kindTemplates) return false
        if (slaDispatchTime != other.slaDispatchTime) return false
        if (priority != other.priority) return false

        return true
    }

    /**
     * Folds in each field by multiplying by 31 and adding the next part. Int fields are added as
     * they are, and a null template list adds 0, which keeps the result in step with equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + hasRules.hashCode()
        result = 31 * result + iconCodeId
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + missionKindTags.hashCode()
        result = 31 * result + arrivalTime
        result = 31 * result + completionTime
        result = 31 * result + hasForm.hashCode()
        result = 31 * result + isSos.hashCode()
        result = 31 * result + activeSOSWhenSLADone.hashCode()
        result = 31 * result + (kindTemplates?.hashCode() ?: 0)
        result = 31 * result + slaDispatchTime.hashCode()
        result = 31 * result + priority
        return result
    }

    /**
     * With displayName "Fire", hasForm true and no templates, this gives "Fire, hasForm=true, ".
     * When templates exist, it appends the bracketed text of the first one.
     */
    override fun toString(): String {
        return displayName + ", hasForm=" + hasForm + ", " +
                (if ((kindTemplates?.size ?: 0) > 0) kindTemplates?.get(0) else "")
    }

    companion object {
        /**
         * A single instance shared by every caller. Its properties are var, so any change to it is
         * seen everywhere it is used. It uses -1 for the id and both times, and null for the
         * template list.
         */
        val EMPTY = IncidentType(
            id = -1,
            name = "",
            hasRules = false,
            iconCodeId = 0,
            iconUrl = "",
            displayName = "",
            missionKindTags = "",
            arrivalTime = -1,
            completionTime = -1,
            hasForm = false,
            isSos = false,
            activeSOSWhenSLADone = false,
            kindTemplates = null,
            slaDispatchTime = "",
            priority = 0
        )
    }
}
