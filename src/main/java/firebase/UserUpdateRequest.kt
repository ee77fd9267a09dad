/*
 * Top-level body of the upsert call. Gson writes private fields too, so all seven appear in the
 * JSON. Source defaults to "** Periodic **" unless the caller passes its own value.
 */
package firebase

import com.google.gson.annotations.SerializedName

data class UserUpdateRequest(
    @SerializedName("UpdatePolicy") private val updatePolicy: Int,
    @SerializedName("Locale") private val locale: String,
    @SerializedName("User") val user: User,
    @SerializedName("MobileBundleId") private val mobileBundleId: String,
    @SerializedName("OS") private val oS: OS,
    @SerializedName("DeviceDetails") private val deviceDetails: DeviceDetails,
    @SerializedName("Source") private val source: String? = "** Periodic **"
) {
    companion object {
        const val POLICY_INSTANT_REGISTRATION = 1
    }
}
