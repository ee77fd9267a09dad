/*
 * Geometry type and coordinate values; coordinates default to an empty list.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class MarkerGeometry(
    @SerializedName("type")
    val type: String,
    @SerializedName("coordinates")
    val coordinates: List<Double> = listOf()
)
