package com.belrorix.android.apis.features.geofence

import android.Manifest
import android.location.Location
import com.belrorix.android.apis.features.geofence.repo.GeoFenceRepo
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.lifecycle.SimpleShellService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import start.StartApp
import testsupport.runUntil
import testsupport.signInToBackend
import kotlin.concurrent.thread

/** The policy's rules become fences at the phone's geofencing service; its crossings, back at the shell service, alert the server. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = [StartApp.PlayServicesLocation::class])
class GeoFenceTest {

    @Test
    fun enteringAndLeavingThePolicysZoneSendItsPolygonAlerts() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val backend = signInToBackend(app)
        // The session's start loads the user's policy; SETUP then builds the fences (off the main thread: they are added
        // through Play services' tasks, which answer there).
        runBlocking { get<PolicyRepo>(PolicyRepo::class.java).get("pol-1") }
        val setup = thread { runBlocking { get<GeoFenceRepo>(GeoFenceRepo::class.java).init() } }
        assertTrue(runUntil(10000) { !setup.isAlive })

        // The phone enters the zone, then leaves it: Play services hands each crossing to the shell service.
        val alerts = { backend.state.rows("alerts").filter { it["Kind"].asString == "InsertPolygonAlert" } }
        for ((lat, lng) in listOf(40.708 to -74.015, 40.72 to -74.03)) {
            val before = alerts().size
            StartApp.PlayServicesLocation.cross(app, Location("fused").apply { latitude = lat; longitude = lng })
            Robolectric.buildService(SimpleShellService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            runUntil(10000) { alerts().size > before }
        }
        assertEquals(listOf(11, 12), alerts().map { it["AlertType"].asInt })
        assertEquals(listOf(401, 401), alerts().map { it["PolygonId"].asInt })
    }
}
