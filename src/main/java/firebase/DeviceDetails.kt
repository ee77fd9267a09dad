/*
 * Phone make, device and model, written to JSON under capitalised keys.
 */
package firebase

import com.google.gson.annotations.SerializedName

data class DeviceDetails(
    @SerializedName("Make") val make: String,
    @SerializedName("Device") val device: String,
    @SerializedName("Model") val model: String)
