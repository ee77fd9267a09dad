/*
 * Drives a push from the test backend through the app. The server records it among user 7's
 * notifications, AppFirebaseMessagingService receives it as Firebase would deliver it, and the
 * work handed to SimpleShellService must raise the main screen's bell badge or, for a series of
 * incident pushes, replace and then close the incident popups. tearDown resets Koin, the
 * WorkManager singleton and the event buses after each test.
 */
package com.belrorix.android.apis.features.notification

import android.Manifest
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.permissions.utils.PermissionValuesUtil
import com.belrorix.android.apis.firebase.AppFirebaseMessagingService
import com.belrorix.android.apis.lifecycle.SimpleShellService
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.ui.screens.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlertDialog
import server.Backend
import server.pushSent
import testsupport.clearEventBuses
import testsupport.clearSingleton
import testsupport.runUntil
import testsupport.signInToBackend

/** A push the server sends is one of the user's notifications: the bell on the main screen counts it as it comes. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class BellFromAPushTest {
    /**
     * Robolectric's application for the current test, which each test gets anew.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
        clearEventBuses()
    }

    /** Opens the main screen for the backend's user 7, past the permission screens. */
    private fun openMainScreen(backend: Backend): MainActivity {
        // Stores the backend's user 7 as the signed-in user's details, read from its JSON text.
        ConfigurationStore.getInstance().setUserDetails(app, UserDetails().fromJson(JSONObject(backend.state.user(7).toString())), false)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Marks every known permission as already seen, so the main screen opens without the
        // permission screens first.
        PermissionValuesUtil(app).apply { save(getPermissionValues().map { it.copy(isNew = false) }) }
        // setup creates, starts and resumes the activity built from the app's own main intent.
        return Robolectric.buildActivity(MainActivity::class.java, IntentFactory.createMainIntent(app)).setup().get()
    }

    @Test
    fun theBellCountsAPushedIncidentAsItComes() {
        val backend = signInToBackend(app)
        val main = openMainScreen(backend)
        val badge = main.findViewById<TextView>(R.id.cart_badge)
        // The bell starts from the notifications the server already holds, two before the push.
        runUntil(5_000) { badge.text.toString() == "2" }

        // The server sends the push (it keeps it in the user's notifications); Play services hands it to the app.
        val push = mapOf("operationId" to "102", "incidentId" to "401", "pid" to "9001", "pushAckId" to "ack-1")
        backend.state.pushSent(7, push)
        Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("app@fcm").setData(push).build())
        // Robolectric records started services without running them, so the one the push started,
        // if any, is built and run by hand.
        shadowOf(app).nextStartedService?.let { Robolectric.buildService(SimpleShellService::class.java, it).create().startCommand(0, 1) }
        // Waits up to ten seconds for the count to reach three, one more than before.
        runUntil(10_000) { badge.text.toString() == "3" }
        assertEquals("3", badge.text.toString())
    }

    @Test
    fun aClosePushClosesTheIncidentsUpdatePopupThatReplacedItsNewIncidentPopup() {
        val backend = signInToBackend(app)
        openMainScreen(backend)
        val service = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()
        // Delivers one push, then runs every service it started until nextStartedService returns
        // null.
        fun send(operationId: String, pid: String) {
            val push = mapOf("operationId" to operationId, "incidentId" to "401", "pid" to pid, "pushAckId" to "ack-$pid")
            service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(push).build())
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                Robolectric.buildService(SimpleShellService::class.java, intent).create().startCommand(0, 1)
            }
        }
        // Reads the most recent AlertDialog each time it is called.
        val popup = { ShadowAlertDialog.getLatestAlertDialog() }

        // The new incident's popup, then its location update's, which takes its place.
        send("102", "9101")
        runUntil(10_000) { popup()?.isShowing == true }
        val newIncident = popup()
        send("104", "9102")
        // Waits for a different dialog instance, so the update popup is told apart from the
        // new-incident popup it replaced.
        runUntil(10_000) { popup() !== newIncident && popup()?.isShowing == true }
        val update = popup()!!

        // The incident is closed: its update popup closes with it.
        send("110", "9103")
        // The close push must dismiss the update popup that is showing now.
        runUntil(10_000) { !update.isShowing }
        assertFalse(update.isShowing)
    }
}
