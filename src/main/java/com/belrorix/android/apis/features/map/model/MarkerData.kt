/*
 * A GeoJSON-style Feature carrying style, properties and geometry, convertible to circle data and
 * classifiable.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class MarkerData(
    @SerializedName("type")
    val type: String ="Feature",
    @SerializedName("style")
    val style: Style,
    @SerializedName("properties")
    val properties: Properties?,
    @SerializedName("geometry")
    val markerGeometry: MarkerGeometry?
) {
    /**
     * Keeps geometry and properties; style and type are dropped.
     */
    fun toCircleData(): CircleData {
        return CircleData(markerGeometry = markerGeometry, properties = properties)
    }

    /**
     * Null properties or clazz pass null to ClassType.fromValue.
     */
    fun getClassType(): ClassType {
        return ClassType.fromValue(properties?.clazz?.itemType)
    }
}
