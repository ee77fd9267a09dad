/*
 * Delivers one location fix to every waiting JS callback. Callers add callbacks with queue and
 * attach a LocationFacade with setFacade, which registers this listener only while no facade is
 * attached. Each onLocation drains the queue and resolves every unfinished callback with the same
 * JSON. Then reset unregisters and detaches the facade if the queue is empty, so a later setFacade
 * registers again.
 */
package com.belrorix.android.apis.jsbridge.plugins

import android.location.Location
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.OnLocationListener
import java.util.concurrent.ConcurrentLinkedQueue
import json.JsonObjectBuilder
import org.json.JSONObject
import webbridge.JsCallbackContext

/**
 * Handling the location facade
 */
class JsLocationListener : OnLocationListener {
    private var facade: LocationFacade? = null
    private val pendingLocationListeners: ConcurrentLinkedQueue<JsCallbackContext> = ConcurrentLinkedQueue()

    override fun onLocationReported(location: Location) {
        // Nothing
    }

    @Synchronized
    private fun reset() {
        // A callback queued after the drain keeps the registration alive, so that callback gets
        // the next fix.
        if (facade != null && pendingLocationListeners.isEmpty()) {
            LocationFacade.unregisterForLocationUpdates(this)
            facade = null
        }
    }

    override fun onLocation(location: Location) {
        val locationMessage = locationToJson(location, facade?.isFixedLocation())
        var callback = pendingLocationListeners.poll()
        while (callback != null) {
            // Finished callbacks are dropped without being resolved.
            if (!callback.isFinished()) {
                callback.resolve(locationMessage)
            }
            callback = pendingLocationListeners.poll()
        }
        reset()
    }

    fun queue(callbackContext: JsCallbackContext) {
        pendingLocationListeners.add(callbackContext)
    }

    @Synchronized
    fun setFacade(facade: LocationFacade): JsLocationListener {
        // A second call while a facade is attached is ignored, even if it passes a different
        // facade.
        if (this.facade == null) {
            facade.registerForLocationUpdates(this)
            this.facade = facade
        }
        return this
    }

    companion object {
        /**
         * Nests latitude, longitude, accuracy and altitude under coords and adds timestamp; a null
         * flag is written as false.
         */
        fun locationToJson(location: Location, isFromFixedLocation: Boolean?): JSONObject {
            return JsonObjectBuilder()
                    .putBuilder("coords", JsonObjectBuilder()
                            .putNumber("latitude", location.latitude)
                            .putNumber("longitude", location.longitude)
                            .putNumber("accuracy", location.accuracy.toDouble())
                            .putNumber("altitude", location.altitude)
                    )
                    .putNumber("timestamp", location.time)
                    .putBoolean("isFixedLocation", isFromFixedLocation ?: false)
                    .getJson()

        }
    }
}
