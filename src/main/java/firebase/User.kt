/*
 * Per-device user record nested in the upload request, with JSON keys set by its annotations.
 * ENABLED is the push policy value AppFirebaseRepo sends, and only fcmToken is mutable.
 */
package firebase

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("UserId") val userId: Long,
    @SerializedName("DeviceId") val deviceId: String,
    @SerializedName("InstalledVersion") val installedVersion: String,
    @SerializedName("PhoneModelName") val phoneModelName: String,
    @SerializedName("OsVersion") val osVersion: String,
    @SerializedName("Capabilities") val capabilities: Int,
    @SerializedName("MethodId") val methodId: Int,
    @SerializedName("FcmToken") var fcmToken: String,
    @SerializedName("PushPolicy") val pushPolicy: Int
) {
    companion object {
        const val ENABLED = 3
    }
}
