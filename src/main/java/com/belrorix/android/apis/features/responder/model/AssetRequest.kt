/*
 * Gson writes asset name and type id under the keys AssetName and AssetTypeId.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class AssetRequest(
    @SerializedName("AssetName")
    val assetName: String,

    @SerializedName("AssetTypeId")
    val assetTypeId: Int
)
