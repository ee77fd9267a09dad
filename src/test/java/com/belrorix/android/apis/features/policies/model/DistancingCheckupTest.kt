package com.belrorix.android.apis.features.policies.model

import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import com.belrorix.android.apis.features.proximity.intersections.Intersections
import com.belrorix.android.apis.features.proximity.intersections.model.PathsAnalyser
import com.belrorix.android.apis.features.proximity.intersections.model.PathsAnalyserProgress
import com.belrorix.android.apis.features.proximity.location.DistancingNotificationActions
import com.belrorix.android.apis.features.proximity.location.addDistancingAction
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.lifecycle.SimpleShellService
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.storage.Prefs
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import server.mobileUser
import testsupport.runUntil
import testsupport.signInToBackend
import kotlin.concurrent.thread

/** The distancing checkup (org flag 251) crosses the locations the phone stored with the almanac's exposure sites from the server. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DistancingCheckupTest {

    @Test
    fun theCheckupWarnsOnlyOfAnExposureSiteNearAStoredLocation() {
        val app = RuntimeEnvironment.getApplication()
        val backend = signInToBackend(app)
        // The org's almanac is the stand-in's, on this test's port.
        backend.state.find("OrganizationConfigurations", "ConfigurationId", 252)!!.addProperty("ConfigurationValue", "${backend.url}/Proximity/Almanac")
        ConfigurationStore.getInstance().setUserDetails(app, UserDetails().fromJson(JSONObject(mobileUser(backend.state.user(7)!!).toString())), false)
        Prefs.write(app, CommonConsts.PrefKeys.USER_ACCEPTED_EULA, true)
        LifeCycleShell.getInstance().startSequence(app, SequenceType.REFRESH_CONFIG)
        assertTrue(runUntil(10000) { ConfigurationStore.getInstance().orgConfigs.flagCheck(251) })

        val model = PoliciesModel.get(app)
        fun offMain(block: suspend () -> Unit) = thread { runBlocking { block() } }.let { assertTrue(runUntil(10000) { !it.isAlive }) }
        fun stored(lat: Double, lng: Double) = offMain {
            Intersections(app).locationsInterface.reportLocation(Location("fused").apply { latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis() })
        }
        val warned = {
            shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                .any { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Possible exposure" }
        }
        // The user's policy sets the proximity rules (50 m, any stay); the phone was a kilometre and more from the site.
        offMain { model.refresh() }
        stored(40.72, -74.03)
        // SETUP's checkup: the almanac comes from the server, and nothing stored lies near its site.
        offMain { model.init() }
        assertTrue(runUntil(10000) { PathsAnalyser.progressLiveData.value == PathsAnalyserProgress.DONE })
        assertFalse(warned())

        // The phone was at the site; a checkup (the shell service's action) warns.
        stored(40.7003, -74.0121)
        val checkup = ShellService.createIntent(app).setAction(CommonConsts.Actions.INTERSECTIONS_ACTIONS)
            .addDistancingAction(DistancingNotificationActions.Checkup())
        Robolectric.buildService(SimpleShellService::class.java, checkup).create().startCommand(0, 1)
        assertTrue(runUntil(10000) { warned() })
    }
}
