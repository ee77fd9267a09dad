/*
 * Pairs a Total count with a list of Asset entries; both properties are declared non-null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class GetAssetLogsResponse(
    @SerializedName("Total") val total: Long,
    @SerializedName("Assets") val assets: List<Asset>
)
