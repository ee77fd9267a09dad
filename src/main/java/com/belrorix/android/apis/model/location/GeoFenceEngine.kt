package com.belrorix.android.apis.model.location

import android.location.Location

/**
 * The fence is centred on this location's latitude and longitude, and the radius is passed through
 * unchanged.
 */
fun Location.toGeoFence(name: String, radius: Float) = GeoFenceEngine.GeoFenceSpec(name, latitude, longitude, radius)
