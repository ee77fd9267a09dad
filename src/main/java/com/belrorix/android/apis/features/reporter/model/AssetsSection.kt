/*
 * Wraps the asset list that Gson reads from the Assets JSON key.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class AssetsSection(
    @SerializedName("Assets")
    val assets: List<Asset>,
) {
    companion object {
        /**
         * Shared instance that holds no assets.
         */
        val empty = AssetsSection(emptyList())
    }

}
