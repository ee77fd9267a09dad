/*
 * Top-level GeoJSON feature collection; the defaults give an empty "FeatureCollection" when it is
 * built with no arguments.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Polygons(
    @SerializedName("type")
    val type : String = "FeatureCollection",

    @SerializedName("features")
    val features : List<PolygonFeature> = ArrayList()
)
