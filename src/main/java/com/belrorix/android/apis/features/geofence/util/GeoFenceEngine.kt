/*
 * Registers circular geofences with the Play services geofencing client and turns the intents it
 * later delivers back into per-fence crossing results. addPoi builds a Geofence from a
 * GeoFenceSpec and ties it to a PendingIntent aimed at ShellService with a fixed action, and
 * fromIntent decodes such a delivered Intent into CrossingIndication values keyed by the same
 * request id. clear removes fences by those ids. The engine keeps only the client and the
 * application context as state.
 */
package com.belrorix.android.apis.features.geofence.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.apis.intersections.common.Dt
import time.TimeUtil
import java.io.Serializable
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GeoFenceEngine(aContext: Context) {

    companion object {
        private const val LOG_TAG = "GeoFenceEngine"
    }

    private val geofeneClient = LocationServices.getGeofencingClient(aContext)
    private val context = aContext.applicationContext

    sealed class GeoFenceEvent(val maskId: Int) : Serializable {
        object Entrance : GeoFenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER)
        object Leaving : GeoFenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT)
        class DwellingFor(
                val duration: Dt
        ) : GeoFenceEvent(Geofence.GEOFENCE_TRANSITION_DWELL)
    }

    /**
     * Equality needs both the same subclass and the same id, so Enter("a") equals Enter("a") but
     * not Exit("a"); hashCode uses only id, which still agrees with equals.
     */
    sealed class CrossingIndication(val id: String) {
        class Enter(id: String) : CrossingIndication(id)
        class Exit(id: String) : CrossingIndication(id)
        class None(id: String) : CrossingIndication(id)
        class Dwell(id: String) : CrossingIndication(id)

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CrossingIndication) return false

            if (id != other.id) return false
            if (javaClass != other.javaClass) return false

            return true
        }

        override fun hashCode(): Int {
            return id?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "CrossingIndication::${javaClass.simpleName}(id=$id)"
        }
    }

    /**
     * Android treats PendingIntents with the same request code and equal intent as one, so with
     * FLAG_UPDATE_CURRENT two ids whose prefixed character sums match, such as "ab" and "ba",
     * share a single PendingIntent.
     */
    private fun getPendingIntent(uniqueId: String): PendingIntent {
        // Request code is the sum of the character codes of the prefixed id
        val refIdAsInt = "GEOFENCE$uniqueId".fold(0) { aAggregated, ch ->
            aAggregated + ch.code
        }

        // From API 26 the foreground-service variant is used, so the started service has to call
        // startForeground promptly.
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent::getForegroundService
        } else {
            PendingIntent::getService
        }).invoke(
                context,
                refIdAsInt,
                ShellService.createIntent(context).apply {
                    action = "com.belrorix.android.apis.GEO_FENCE_CROSSING"
                },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    @SuppressLint("MissingPermission")
    suspend fun addPoi(
            uniqueId: String,
            spec: GeoFenceSpec
    ): String {

        // The transition constants are distinct bits (enter 1, exit 2, dwell 4), so one of each
        // sums like a bitwise or, e.g. Entrance plus DwellingFor gives 5.
        val eventsMask = spec.events.map { aEvent -> aEvent.maskId }.fold(0) { aOne, aTwo -> aOne + aTwo }

        val geofence = Geofence.Builder()
                .setRequestId(uniqueId)
                .setCircularRegion(
                        spec.lat,
                        spec.lon,
                        spec.radius
                )
                .setExpirationDuration(spec.expirationDuration.inMilliseconds())
                .setTransitionTypes(
                        eventsMask
                )
                .apply {
                    // Only the first DwellingFor sets the loitering delay, converted to whole
                    // milliseconds.
                    spec.events.filterIsInstance<GeoFenceEvent.DwellingFor>().firstOrNull()?.let { aDwell ->
                        setLoiteringDelay(aDwell.duration.inMilliseconds().toInt())
                    }
                }.build()

        // Using the same mask as initial trigger makes enter or dwell fire at once if the device
        // is already inside the region when it is added.
        val geofenceRequest = GeofencingRequest.Builder()
                .setInitialTrigger(eventsMask)
                .addGeofence(geofence)
                .build()

        // Without fine location permission nothing is registered and the caller gets "-1", the
        // same value as a failed registration.
        return if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            "-1"
        } else {
            val pendingIntent = getPendingIntent(uniqueId)

            // Suspends until the task completes: success resumes with the request id, failure with
            // "-1", so callers see no exception.
            suspendCoroutine { aCont ->
                geofeneClient.addGeofences(geofenceRequest, pendingIntent)
                        .addOnSuccessListener {
                            aCont.resume(geofence.requestId)
                        }.addOnFailureListener {
                            aCont.resume("-1")
                        }
            }
        }
    }

    fun clear(allUniqueIds: List<String>) {
        val count = allUniqueIds.size

        // An empty list skips the call; removal is not awaited and its outcome is not reported.
        if (count > 0) {
            geofeneClient.removeGeofences(allUniqueIds)
        }
    }

    /**
     * name, isPrimary and polygonId are not read by this engine; expiration defaults to
     * TimeUtil.days(14).
     */
    data class GeoFenceSpec(
            val name: String,
            val lat: Double,
            val lon: Double,
            val radius: Float,
            val isPrimary: Boolean,
            val polygonId: Int?,
            val events: List<GeoFenceEvent>,
            val expirationDuration: Dt = TimeUtil.days(14)
    ) : Serializable

    fun fromIntent(intent: Intent): List<CrossingIndication> {

        // Null means the intent carries no geofencing data, and both that and an error event yield
        // an empty list.
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return emptyList()

        if (geofencingEvent.hasError()) {
            return emptyList()
        }

        // Every triggering fence gets the event's single transition; any transition other than
        // enter, exit or dwell maps to None.
        return geofencingEvent.triggeringGeofences?.filterNotNull()?.map { aGeoFence ->

            when (geofencingEvent.geofenceTransition) {
                Geofence.GEOFENCE_TRANSITION_ENTER -> CrossingIndication.Enter(aGeoFence.requestId)
                Geofence.GEOFENCE_TRANSITION_EXIT -> CrossingIndication.Exit(aGeoFence.requestId)
                Geofence.GEOFENCE_TRANSITION_DWELL -> CrossingIndication.Dwell(aGeoFence.requestId)
                else -> CrossingIndication.None(aGeoFence.requestId)
            }
        } ?: emptyList()
    }
}
