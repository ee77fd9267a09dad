@file:JvmName("PolygonsKt")

package com.belrorix.android.apis.features.map.model

import com.google.android.gms.maps.model.LatLng

/**
 * Only the first (outer) ring is kept; every point must hold at least two values.
 */
fun PolygonGeometry.toLatLngList(): List<LatLng> {
    // Get the first list of coordinates (outer boundary)
    val boundaryCoordinates = this.coordinates.firstOrNull() ?: return emptyList()

    // Convert each coordinate pair to LatLng
    // Note: GeoJSON uses [longitude, latitude] order, while Google Maps LatLng uses [latitude, longitude]
    return boundaryCoordinates.map { point ->
        LatLng(point[1], point[0])
    }
}
