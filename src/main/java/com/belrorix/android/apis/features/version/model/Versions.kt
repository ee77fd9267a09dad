/*
 * Gson wrapper for the supported-versions response, holding the entries of its "Items" array.
 */
package com.belrorix.android.apis.features.version.model

import com.google.gson.annotations.SerializedName

data class Versions(
    @SerializedName("Items")
    val items: List<VersionItem>
)
