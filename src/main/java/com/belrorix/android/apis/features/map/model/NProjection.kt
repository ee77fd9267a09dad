/*
 * Copies two corners of a Google Maps projection's visible region into plain doubles.
 */
package com.belrorix.android.apis.features.map.model

import com.google.android.gms.maps.Projection

data class NProjection(
    val northEastCornerLat: Double,
    val northEastCornerLong: Double,
    val southWestCornerLat: Double,
    val southWestCornerLong: Double
) {
    /**
     * Takes farRight as the north-east corner and nearLeft as the south-west one.
     */
    constructor(projection: Projection) : this(
        projection.visibleRegion.farRight.latitude,
        projection.visibleRegion.farRight.longitude,
        projection.visibleRegion.nearLeft.latitude,
        projection.visibleRegion.nearLeft.longitude
    )
}
