package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

/**
 * An asset the reported incident is placed at, sent by its id.
 */
data class Asset(
    @SerializedName("AssetId")
    val assetId: Long
)
