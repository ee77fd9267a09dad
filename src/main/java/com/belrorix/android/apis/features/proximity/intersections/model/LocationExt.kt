/*
 * Converts a platform Location into a LocationEntry that can be stored.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import android.location.Location

/**
 * Passes id 0 so Room assigns the key, and turns a null provider into an empty string for the
 * non-null column.
 */
fun Location.toEntry(
    isOutsidePerimeter: Boolean,
    stateColour: Int
): LocationEntry =
    LocationEntry(0, time, latitude, longitude, provider
            ?: "", accuracy, isOutsidePerimeter, stateColour)
