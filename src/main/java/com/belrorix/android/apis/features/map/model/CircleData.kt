/*
 * A circle item whose geometry and properties may both be null.
 */
package com.belrorix.android.apis.features.map.model

data class CircleData(
    val markerGeometry: MarkerGeometry?,
    val properties: Properties?,
)
