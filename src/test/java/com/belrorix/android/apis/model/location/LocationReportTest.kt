package com.belrorix.android.apis.model.location

import android.Manifest
import android.location.Location
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.lifecycle.SimpleShellService
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.systemstate.SystemState
import com.google.android.gms.location.LocationResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import server.mobileUser
import testsupport.signInToBackend
import testsupport.waitFor

/** A fix from the phone's fused location provider, handed to the shell service, reaches the server as the user's location. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LocationReportTest {

    @Test
    fun aFusedFixReachesTheServerAsTheUsersLocation() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val backend = signInToBackend(app)
        // The user as the login's answer describes them (their permissions let the app talk to the server on routine).
        ConfigurationStore.getInstance().setUserDetails(app, UserDetails().fromJson(JSONObject(mobileUser(backend.state.user(7)!!).toString())), false)
        Prefs.write(app, CommonConsts.PrefKeys.USER_ACCEPTED_EULA, true)
        // The user's details and the org's location settings, as a configuration sync fetches them from the server.
        LifeCycleShell.getInstance().startSequence(app, SequenceType.REFRESH_CONFIG)
        waitFor { ConfigurationStore.getInstance().locationPolicy.isValid() }
        SystemState.getInstance().initIfNeeded(app) // as the session's setup does: the user is on routine

        val fix = Location("fused").apply { latitude = 32.08; longitude = 34.78; accuracy = 5f; time = System.currentTimeMillis() }
        val readout = ShellService.createIntent(app).setAction(CommonConsts.Actions.LOCATION_READOUT)
            .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(listOf(fix)))
        Robolectric.buildService(SimpleShellService::class.java, readout).create().startCommand(0, 1)

        waitFor { backend.state.user(7)!!["LocationLatitude"] != null }
        assertEquals(32.08, backend.state.user(7)!!["LocationLatitude"].asDouble, 0.0)
        assertEquals(34.78, backend.state.user(7)!!["LocationLongtitude"].asDouble, 0.0)
    }
}
