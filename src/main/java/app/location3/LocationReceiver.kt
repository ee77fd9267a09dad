package app.location3

import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationResult
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager
import time.Clock
import geo.setRealTimeStamp

class LocationReceiver {

    companion object {
        /**
         * Marker location: its provider string tells reportLocation that a readout was requested
         * rather than a fix delivered.
         */
        private val dummyLocation = Location("AnyOldLocation")
    }

    private fun handleResult(context: Context, intent: Intent) {
        val result = LocationResult.extractResult(intent)
        if (null != result) {
            // A result without a last location reports nothing.
            val location = result.lastLocation ?: return
            reportIfAllowed(context, location)
        }
    }

    private fun reportIfAllowed(context: Context, location: Location) {
        // While communication is blocked, the location is dropped, not queued.
        if (!IncommunicadoManager.canCommunicateNow(context)) return
        try {
            reportLocation(context, location)
        } catch (e: Throwable) {
            // reporting failures are ignored
        }
    }

    private fun reportLocation(context: Context, location: Location) {
        // Marker case: take a fresh readout and report the best known location in place of the
        // marker.
        if (location.provider == dummyLocation.provider) {
            val lf = LocationFacade.get(context).setSendMinorChanges(true)
            lf.triggerLocationReadoutWithoutSending()
            LocationFacade.reportNewLocation(context, lf.bestLocation(0L), true)
        } else {
            val window = Clock.window(IntRange(-5, 0))
            val locationToReport =
                if (location.time < window.first || location.time > window.last) {
                    // timestamp outside the accepted window: keep the original, use the current time
                    location.apply {
                        val realTimeStamp = Clock.now()
                        // The fix's own time must be saved before the next line overwrites it; in
                        // the other order the current time would be stored twice.
                        setRealTimeStamp(time)
                        time = realTimeStamp
                    }
                } else location
            LocationFacade.reportNewLocation(context, locationToReport, true)
        }
    }

    fun onBeaconResult(context: Context, intent: Intent) {
        LocationFacade.reportNewBeaconResult(context, intent)
    }

    fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action ?: return
        when (action) {
            "com.belrorix.android.apis.GPS_TRIGGER_READOUT_ACTION" -> {
                reportIfAllowed(context, dummyLocation)
            }
            "com.belrorix.android.apis.GPS_NO_SEND_READOUT_ACTION" -> {
                // Unlike GPS_READOUT_ACTION, an intent without a result does nothing here.
                if (LocationResult.hasResult(intent)) {
                    handleResult(context, intent)
                }
            }
            "com.belrorix.android.apis.GPS_READOUT_ACTION" -> {
                when {
                    LocationResult.hasResult(intent) -> {
                        handleResult(context, intent)
                    }
                    LocationAvailability.hasLocationAvailability(intent) -> {
                        LocationAvailability.extractLocationAvailability(intent)
                    }
                    else -> {
                        // With neither a result nor availability data, a readout is still
                        // triggered through the marker.
                        reportIfAllowed(context, dummyLocation)
                    }
                }
            }
        }
    }

    fun resetBeacons(context: Context) {
        LocationFacade.resetBeacons(context)
    }

}
