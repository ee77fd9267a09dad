package com.belrorix.android.apis.model.location

import android.location.Location

/**
 * The fence is centred on this location's latitude and longitude, and the radius is passed through
 * unchanged.
 */
fun Location.toGeoFence(name: String, radius: Float) = GeoFenceEngine.GeoFenceSpec(name, latitude, longitude, radius)

/**
 * A circular fence around a point, and where the device stands against it.
 */
class GeoFenceEngine {
    data class GeoFenceSpec(val name: String, val lat: Double, val lon: Double, val radius: Float)

    /**
     * meansInside is null while the position against the fence is not known.
     */
    enum class State(val meansInside: Boolean?) {
        UNKNOWN(null),
        INSIDE(true),
        OUTSIDE(false),
    }

    class StateItem(val spec: GeoFenceSpec) {
        var entranceTimeStamp: Long? = null
        var state: State by StateItemSpecialObservable(State.UNKNOWN, this)
    }
}
