/*
 * Drives an incident push end to end under Robolectric's paused looper. A data message goes into
 * the app's Firebase messaging service, and the services it starts are run by hand with
 * runStartedServices. The test then reads the posted notification and the backend's recorded
 * state, and it fires the notification's acknowledge action through the same service path. A
 * second test checks which sound AlertConfiguration gives each alert type.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import com.belrorix.android.apis.firebase.AppFirebaseMessagingService
import com.belrorix.android.apis.lifecycle.SimpleShellService
import com.belrorix.android.apis.model.alert_model.AlertConfiguration
import com.belrorix.android.apis.model.alert_model.AlertSoundType
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import testsupport.signInToBackend
import testsupport.waitFor

/** A new incident's push, as Play services hands it to the app, and the answer the user gives from its notification. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class IncidentPushTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A shadow of the system NotificationManager, so the test can list every notification the app
     * has posted.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The services the app starts, run as Android runs them (the shell service takes the push and the notification's answer). */
    private fun runStartedServices() {
        // Loops until the shadow application has no queued service start left, since running one
        // start may queue another; each intent goes to a newly built SimpleShellService.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            Robolectric.buildService(SimpleShellService::class.java, intent).create().startCommand(0, 1)
        }
    }

    /**
     * Takes the most recent notification that has actions as the incident one; notifications
     * without actions are skipped.
     */
    private fun incidentNotification(): Notification? = notifications.allNotifications.lastOrNull { it.actions != null }

    @Test
    fun aNewIncidentsPushIsAcknowledgedAndNotifiedAndItsAcknowledgeActionSetsTheUsersStatusAtTheServer() {
        val backend = signInToBackend(app)

        val service = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()
        // The data keys are read as a server push would carry them: the operation, the incident,
        // pid and the pushAckId that the app is expected to report back.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(
            "operationId" to "102", "incidentId" to "401", "pid" to "9001", "pushAckId" to "ack-1")).build())
        runStartedServices()
        // This object is fetched once, and the later waits read it again, so they only see changes
        // that the backend makes to this same object.
        val statuses = backend.state.find("incidents", "IncidentID", 401)!!.getAsJsonObject("UserStatuses")
        // Waits for all three effects together, since the notification, the status change and the
        // stored acknowledgement happen separately.
        waitFor { incidentNotification() != null && statuses["7"].asInt == 101 && backend.state.rows("acks").isNotEmpty() }

        // The incident as the server describes it, with the three answers; the push was acknowledged and its receipt reported.
        val notification = incidentNotification()!!
        assertEquals("Fire (401)", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Pier 4 warehouse", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Three actions in exactly this order, titled from the incident as the backend serves it.
        assertEquals(listOf("Decline mission", "En route", "Acknowledge mission"), notification.actions.map { it.title.toString() })
        // Exactly one acknowledgement row is stored, and it carries the pushAckId sent in the
        // push.
        assertEquals("ack-1", backend.state.rows("acks").single()["AckId"].asString)
        assertEquals(101, statuses["7"].asInt)

        // Fires the action's PendingIntent as a tap would; runStartedServices then runs whatever
        // service start it queued.
        notification.actions.single { it.title == "Acknowledge mission" }.actionIntent.send()
        runStartedServices()
        waitFor { statuses["7"].asInt == 115 }
        assertEquals(115, statuses["7"].asInt)
    }

    @Test
    @Config(application = Application::class)
    fun anIncidentAlertWithoutItsOwnSoundHasTheSirenAndADingTheNotificationSound() {
        val siren = Uri.parse("file:///data/cache/sounds/policesiren.mp3")
        val ding = Uri.parse("content://settings/system/notification_sound")
        // The incident sound is passed first and the general notification sound second; a new
        // incident gets the first and a new message gets the second.
        val configuration = AlertConfiguration(siren, ding)

        assertEquals(siren, configuration.getSoundInfoForType(AlertSoundType.NEW_INCIDENT)!!.soundUrl)
        assertEquals(ding, configuration.getSoundInfoForType(AlertSoundType.NEW_MESSAGE)!!.soundUrl)
    }
}
