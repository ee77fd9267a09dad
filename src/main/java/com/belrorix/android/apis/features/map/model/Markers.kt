/*
 * A FeatureCollection wrapper whose JSON features array maps onto the marker list.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class Markers(
    @SerializedName("type")
    val type: String = "FeatureCollection",
    @SerializedName("features")
    val markerData: List<MarkerData> = mutableListOf()
)
