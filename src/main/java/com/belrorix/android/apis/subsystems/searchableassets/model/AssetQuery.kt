/*
 * Wraps a lookup response holding a total count and a list of asset details.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import com.google.gson.annotations.SerializedName

data class AssetQuery constructor(

    @SerializedName("Total") val total: Int,

    @SerializedName("Assets") val assets: List<AssetLookupDetailsItem>?
) {

    /**
     * First asset, or null when the list is null or empty.
     */
    val asset = assets?.firstOrNull()
}
