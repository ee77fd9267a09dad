package com.belrorix.android.apis.subsystems.searchableassets.model

import app.date.toEpochMillis
import com.google.gson.annotations.SerializedName

/**
 * A sealed class, so a when over these two item kinds can be exhaustive.
 */
sealed class AssetLogItem {
    /**
     * Every parameter has a default, so Kotlin also generates a no-arg constructor, and absent
     * JSON keys keep these defaults.
     */
    class AssetLogAction(
        @SerializedName("ActionGenericId") val actionTypeId: Int = -1,
        @SerializedName("ActionIconUrl") val actionIconUrl: String = "",
        @SerializedName("ActionDescription") val actionDescription: String = "",
        @SerializedName("ActionTime") val actionTimeIso: String = "",
        @SerializedName("IncidentKindIconUrl") val incidentKindIconUrl: String = "",
        @SerializedName("IncidentKindDesc") val incidentKindDesc: String = "",
        @SerializedName("IncidentId") val incidentId: Int = -1,
        @SerializedName("Comments") val comments: String = "",
        @SerializedName("Street") val street: String = "",
    ): AssetLogItem() {
        /**
         * Parsed again on each read, not cached; the JSON key ActionTime must stay in sync.
         */
        val actionTime: Long get() = actionTimeIso.toEpochMillis()
    }

    /**
     * @param userActivityType type of the activity
     * @param statusId id of the status
     * @param statusDesc text description of the status
     * @param activityTimeIso date time represented in ISO format
     * @param objectId identification
     * @param objectName text name of the object
     * @param updatorUserId id of the updating user
     * @param updatorDisplayName name of the updating user as text
     * @param iconCodeId codeId of the associated icon, if any
     * @param iconUrl url of the associated icon, if any
     * @param isActiveStatus whether the status is active
     */
    class AssetUserLogAction(
        @SerializedName("UserActivityType") val userActivityType: Int = 2,
        @SerializedName("StatusId") val statusId: Int = 0,
        @SerializedName("StatusDesc") val statusDesc: String? = null,
        @SerializedName("ActivityTime") val activityTimeIso: String? = null,
        @SerializedName("ObjectId") val objectId: String? = null,
        @SerializedName("ObjectName") val objectName: String? = null,
        @SerializedName("UpdatorUserId") val updatorUserId: Long = -1,
        @SerializedName("UpdatorDisplayName") val updatorDisplayName: String? = null,
        @SerializedName("IconCodeId") val iconCodeId: String? = null,
        @SerializedName("IconUrl") val iconUrl: String? = null,
        @SerializedName("IsActiveStatus") val isActiveStatus: Boolean? = false
    ) : AssetLogItem() {
        /**
         * Null when no time was sent, so toEpochMillis is never called with null.
         */
        val activityTime get() = activityTimeIso?.let { it.toEpochMillis() }
    }
}
