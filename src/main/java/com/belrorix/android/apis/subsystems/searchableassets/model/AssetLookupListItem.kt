/*
 * Gson-mapped row of an asset search result list, adding display, contact, policy and presence
 * fields to the inherited identity. Display strings default to empty, optional contact and policy
 * fields to null, and distance to -1.0.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import app.date.toEpochMillis
import com.google.gson.annotations.SerializedName

open class AssetLookupListItem(@SerializedName("DisplayName") val displayName: String = "",
                               @SerializedName("DisplayEmail") val displayEmail: String = "",
                               @SerializedName("IconUrl") val iconUrl: String = "",
                               @SerializedName("PictureUrl") val pictureUrl: String = "",
                               @SerializedName("LastActiveTime") val lastActiveTimeIso: String = "",
                               @SerializedName("Distance") val distance: Double = -1.0,
                               @SerializedName("HasLocation") val hasLocation: Boolean = false,
                               @SerializedName("Status") val status: Int = 0,
                               @SerializedName("UserId") val userId: Long? = null,
                               @SerializedName("UserName") val userName: String? = null,
                               @SerializedName("Address") val address: String? = null,
                               @SerializedName("Phone") val phone: String? = null,
                               @SerializedName("Email") val email: String? = null,
                               @SerializedName("PolicyName") val policyName: String? = null,
                               @SerializedName("PolicyColorName") val colorName: String? = null,
                               @SerializedName("PolicyColorCode") val colorCode: String? = null
) : AssetLookupItem() {

    /**
     * Converted by the toEpochMillis extension on every read; unlike the details item, there is no
     * null check and no -1 fallback here.
     */
    val lastActiveTime: Long
        get() {
            return lastActiveTimeIso.toEpochMillis()
        }

    /**
     * Prints only the inherited asset id, the same as the details item, so adapters or logs show
     * just the id.
     */
    override fun toString(): String {
        return assetId.toString()
    }

}
