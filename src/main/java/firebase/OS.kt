/*
 * Platform name and build string, written to JSON under capitalised keys.
 */
package firebase

import com.google.gson.annotations.SerializedName

data class OS(
    @SerializedName("Platform") val platform: String,
    @SerializedName("Build") val build: String)
