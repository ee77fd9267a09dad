package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

/**
 * Class to parse a response holding a list of POIs
 */
data class PoiResults(
    @SerializedName("Pois")
    val pois: List<AddressResult>
)
