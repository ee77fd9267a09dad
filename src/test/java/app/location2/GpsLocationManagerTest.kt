package app.location2

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import com.pelberen.sdk.models.GpsStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The GPS status the presence reports: denied, off, or no signal until fixes arrive. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GpsLocationManagerTest {
    private val app = RuntimeEnvironment.getApplication()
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
        assertEquals(GpsStatus.noSignal, manager.currentGpsStatus())
    }
}
