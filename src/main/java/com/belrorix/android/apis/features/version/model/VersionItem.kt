/*
 * Gson model of one version entry per mobile app type, pairing its latest version with the lowest
 * version still supported, both as raw strings.
 */
package com.belrorix.android.apis.features.version.model

import com.google.gson.annotations.SerializedName

data class VersionItem (
    @SerializedName("_id")
    val id: String,
    @SerializedName("MobileAppType")
    val mobileAppType: Int,
    @SerializedName("LatestVerion")
    val latestVersion: String, // kept the wrong spelling
    @SerializedName("LowestSupportedVersion")
    val lowestVersion: String
)
