/*
 * Models a user policy result of an asset lookup, read by Gson using the annotated server names,
 * with primary contact details and coordinates. Absent numbers default to -1 and absent strings to
 * null. The getters turn the raw fields into a display name, an epoch time and a Status, and valid
 * depends on the resolved name.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import com.google.gson.annotations.SerializedName
import app.date.toEpochMillis
import app.http.headers.ifNull

class AssetLookupUserPolicyItem constructor(

    @SerializedName("UserId") val userId: Long = -1L,
    @SerializedName("PolicyName") val policyName: String? = null,
    @SerializedName("ColorName") val colorName: String? = null,
    @SerializedName("ColorCode") val colorCode: String? = null,
    @SerializedName("IconUrl") val iconUrl: String? = null,
    @SerializedName("PictureUrl") val pictureUrl: String? = null,

    @SerializedName("PrimaryEmail") val email: String? = null,
    @SerializedName("PrimaryPhone") val phone: String? = null,
    @SerializedName("PrimaryAddress") val address: String? = null,
    @SerializedName("PrimaryLatitude") val latitude: Float? = null,
    @SerializedName("PrimaryLongitude") val longitude: Float? = null,

    @SerializedName("AvailabilityId") val availabilityId: Int = -1, // see `Status`.
    @SerializedName("LastLocationDateTime") val lastLocationDateTimeIso: String? = null,

    @SerializedName("DisplayName") val userDisplayNameAsAsset: String? = null,
    @SerializedName("UserDisplayName") val userDisplayNameAsUser: String? = null,

    @SerializedName("OrdinalNumber") val alias: String? = null,
    @SerializedName("UserPolicyId") val userPolicyId: String? = null


) : AssetLookupItem() {

    /**
     * Same mapping as the user item: fromId returns the first value whose code matches. So 1 gives
     * Online, and null or an unmatched code gives None.
     */
    enum class Status(private val serverCode: Int) {
        None(-1),
        NotInstalled(0),
        Online(+1),
        Offline(+2);

        companion object {
            fun fromId(availabilityId: Int?): Status {
                values().forEach { if (it.serverCode == availabilityId) return it }
                return None
            }
        }
    }

    /**
     * Unlike the user item, there is no userName fallback: the chain is the asset display name,
     * then the user display name, then an empty string.
     */
    val displayName get() = ifNull(userDisplayNameAsAsset, userDisplayNameAsUser ?: "")

    /**
     * Gives -1 when no timestamp was sent.
     */
    val lastLocationDateTime get() = lastLocationDateTimeIso?.toEpochMillis() ?: -1L

    val status get() = Status.fromId(availabilityId)

    /**
     * False when displayName resolves to a blank string.
     */
    val valid: Boolean
        get() {
            return displayName.isNotBlank()
        }
}
