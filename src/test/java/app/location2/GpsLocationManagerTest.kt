/*
 * Checks AppGpsLocationManager's reported status as permission and the location switch change, and
 * checks that LocationService, on a presence change into emergency, asks its location provider to
 * refresh updates with the background-time limit ignored. The first test reads the status in three
 * steps whose order matters, since each step builds on the state the one before left: no
 * permission, then fine location granted with the switch off, then the switch on. The second test
 * gives a LocationService overridden presence, location and indoor managers, so that the only
 * effect left to observe is the refreshLocationUpdates call.
 */
package app.location2

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import app.login.PresenceServiceBase
import com.google.firebase.FirebaseApp
import com.pelberen.sdk.models.GpsStatus
import com.pelberen.sdk.models.SettingsModel
import com.pelberen.sdk.models.presence.Presence
import com.pelberen.sdk.models.presence.PresenceStatus
import com.pelberen.sdk.models.presence.PresenceType
import com.pelberen.sdk.services.xmpp.PresenceChange
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The GPS status the presence reports: denied, off, or no signal until fixes arrive; and the updates a presence change asks for. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GpsLocationManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Obtained through getInstance rather than constructed, so the same manager reads whatever
     * permission and switch state the test has set on this application.
     */
    private val manager = AppGpsLocationManager.getInstance(app)

    private fun locationSwitch(on: Boolean) =
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(on)

    @Test
    fun statusFollowsPermissionSwitchAndFixes() {
        assertEquals(GpsStatus.denied, manager.currentGpsStatus())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locationSwitch(false)
        assertEquals(GpsStatus.off, manager.currentGpsStatus())

        locationSwitch(true)
        // With permission granted and the switch on, no fix has been delivered in this test, so
        // the status is noSignal rather than a state with a fix.
        assertEquals(GpsStatus.noSignal, manager.currentGpsStatus())
    }

    @Test
    fun aSwitchIntoEmergencyTracksWithoutTheBackgroundLimits() {
        FirebaseApp.initializeApp(app)
        var ignoreBackgroundTime: Boolean? = null
        val service = LocationService().apply {
            presenceService = object : PresenceServiceBase() { override fun shouldUseLocation() = true }
            locationProvider = object : GpsLocationManager(app) {
                // Records the flag instead of requesting real updates; if the refresh is never
                // called it stays null, and the final assertion fails.
                override fun refreshLocationUpdates(ignore: Boolean) { ignoreBackgroundTime = ignore }
            }
            indoorLocationManager = object : IndoorLocationManager() {
                override fun configure(listener: IndoorLocationManager.IndoorLocationListener?, settings: SettingsModel?) {}
                override fun start() {}
            }
            initialize(SettingsModel())
        }

        // The old presence is Connected with no statuses and the new one adds emergency, which
        // makes this the switch into emergency that the test is about.
        service.onEvent(PresenceChange(Presence(PresenceType.Connected, setOf()),
            Presence(PresenceType.Connected, setOf(PresenceStatus.emergency)), true))

        assertEquals(true, ignoreBackgroundTime)
    }
}
