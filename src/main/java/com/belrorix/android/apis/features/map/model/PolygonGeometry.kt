/*
 * Gson model of a GeoJSON geometry whose coordinates hold rings of [longitude, latitude] pairs.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class PolygonGeometry(
    @SerializedName("type")
    val type : String,

    @SerializedName("coordinates")
    val coordinates : List<List<List<Double>>>
)
