/*
 * Gson model of a polygon's class: its id, name and colour, read from PascalCase JSON keys.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class PolygonClass(
    @SerializedName("PolygonId")
    val id : Long,

    @SerializedName("PolygonName")
    val polygonName : String?,

    @SerializedName("PolygonColor")
    val colour : String?
)
