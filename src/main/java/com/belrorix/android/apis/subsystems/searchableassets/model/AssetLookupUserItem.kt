/*
 * Models one user entry from an asset lookup, read by Gson using the server names in each
 * annotation. Absent numbers default to -1 and absent strings to null. The getters below turn
 * these raw fields into a display name, an epoch time and a Status, and valid depends on the
 * resolved name.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import com.google.gson.annotations.SerializedName
import app.date.toEpochMillis
import app.http.headers.ifNull

class AssetLookupUserItem(

    @SerializedName("DisplayName") val userDisplayNameAsAsset: String? = null,
    @SerializedName("IconUrl") val iconUrl: String? = null,
    @SerializedName("status") val statusId: Int = -1,

    @SerializedName("UserId") val userId: Long = -1L,
    @SerializedName("UserName") val userName: String? = null,

    @SerializedName("Address") val address: String? = null,
    @SerializedName("Phone") val phone: String? = null,
    @SerializedName("Email") val email: String? = null,
    @SerializedName("PictureUrl") val pictureUrl: String? = null,

    // User policy fields.
    @SerializedName("PolicyName") val policyName: String? = null,
    @SerializedName("PolicyColorName") val colorName: String? = null,
    @SerializedName("PolicyColorCode") val colorCode: String? = null,
    @SerializedName("AvailabilityId") val availabilityId: Int = -1,

    @SerializedName("LastLocationDateTime") val lastLocationDateTimeIso: String? = null,

    @SerializedName("UserDisplayName") val userDisplayNameAsUser: String? = null,

    @SerializedName("OrdinalNumber") val alias: String? = null,

    ) : AssetLookupItem() {

    /**
     * fromId scans the values in order and returns the first whose code equals the argument. So 2
     * gives Offline, while null or an unknown code such as 5 gives None.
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
     * Prints only the id, so userId 42 shows as 42.
     */
    override fun toString(): String {
        return userId.toString()
    }

    /**
     * Passes the asset display name to ifNull, with a fallback chain of the user display name,
     * then userName, then an empty string.
     */
    val displayName get() = ifNull(userDisplayNameAsAsset, userDisplayNameAsUser ?: userName ?: "")

    /**
     * Gives -1 when the server sent no timestamp.
     */
    val lastLocationDateTime get() = lastLocationDateTimeIso?.toEpochMillis() ?: -1L

    /**
     * Derived from availabilityId, not from statusId.
     */
    val status get() = Status.fromId(availabilityId)

    /**
     * False when displayName resolves to a blank string.
     */
    val valid: Boolean
        get() {
            return displayName.isNotBlank()
        }
}
