/*
 * Gson request body that wraps a single AssetRequest under the JSON key Asset.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class UpsertAssetRequest(
    @SerializedName("Asset")
    val asset: AssetRequest
)
