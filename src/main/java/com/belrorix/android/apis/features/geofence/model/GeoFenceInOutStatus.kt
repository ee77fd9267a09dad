package com.belrorix.android.apis.features.geofence.model

import com.belrorix.android.apis.features.geofence.util.GeoFenceEngine
import java.util.HashMap

/**
 * Remembers the last crossing indication per geofence, so that an indication
 * is reported only when it differs from the previous one.
 */

internal class GeoFenceInOutStatus(
    val enabled: Boolean
) {

    private val statusesPerGeoFence = HashMap<String, GeoFenceEngine.CrossingIndication>()

    fun compareAndSet(currentStatus: GeoFenceEngine.CrossingIndication): Boolean {
        // When disabled, every indication counts as changed and nothing is remembered.
        if (!enabled) return true
        // With nothing stored, the indication is compared against None, so a first None is never
        // reported.
        val result =
            (statusesPerGeoFence[currentStatus.id]
                ?: GeoFenceEngine.CrossingIndication.None(currentStatus.id)) != currentStatus
        if (result)
            statusesPerGeoFence[currentStatus.id] = currentStatus
        return result
    }

    companion object {
        const val LOG_TAG = "GeoFenceInOutStatus"
    }
}
