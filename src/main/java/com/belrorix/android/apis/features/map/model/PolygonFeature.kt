/*
 * Gson model of one GeoJSON-style polygon feature with nullable type, properties and geometry and
 * a Long id.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class PolygonFeature(
    @SerializedName("type")
    val type : String?,

    @SerializedName("properties")
    val properties: PolygonProperties?,

    @SerializedName("geometry")
    val geometry: PolygonGeometry?,

    @SerializedName("id")
    val id : Long
)
