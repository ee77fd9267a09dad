/*
 * Robolectric tests of the SOS screen against a local HTTPS server, with the paused main looper
 * advanced by runUntil in step with the wall clock so the countdown's timers and the network
 * threads progress together. Building each test instance writes a PKCS12 trust store that holds
 * the server's certificate and points the JVM's trust store properties at it, before any test code
 * runs. Each test installs a dispatcher and signs in with the server's URL, then drives
 * PanicActivity. In two tests the dispatcher records every request into requests, where request()
 * finds them by path end. tearDown undoes the properties, the file, the SOS singletons, the
 * server, the configuration, Koin and WorkManager.
 */
package com.belrorix.android.apis.ui.screens

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import testsupport.signIn
import java.io.File
import java.security.KeyStore
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.controllers.videocontroller.VideoStateStore
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.panic.PanicState
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.LoopbackHttps
import com.belrorix.android.apis.model.transport.UriComposer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import testsupport.clearSingleton

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PanicActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val https = LoopbackHttps()
    /**
     * This is a thread-safe list because MockWebServer calls the dispatcher on its own threads
     * while the test thread reads the list.
     */
    private val requests = CopyOnWriteArrayList<RecordedRequest>()

    /** The device trusts the loopback server's certificate: the app's Retrofit (OkHttp) reads the JVM's trust store. */
    private val trustStore = File.createTempFile("loopback", ".p12").also { file ->
        file.outputStream().use { out ->
            KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("loopback", https.certificate.certificate) }
                .store(out, "secret".toCharArray())
        }
        // Field initializers run at construction, so these properties are set before each test
        // method runs.
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "secret")
    }

    @After
    fun tearDown() {
        System.clearProperty("javax.net.ssl.trustStore")
        System.clearProperty("javax.net.ssl.trustStorePassword")
        trustStore.delete()
        PanicShell.shutdown()
        PanicModel.shutdown()
        https.close()
        // The SOS screen's chat waits for a full configuration; with none left it gives up when wipeOut releases it.
        ConfigurationStore.getInstance().orgConfigs = OrgConfigData()
        ConfigurationStore.wipeOut(app)
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }

    /** Runs the main looper with its clock beside the real one, as on a phone, until [done] holds (at most [ms]). */
    private fun runUntil(ms: Long, done: () -> Boolean): Boolean {
        // Each pass sleeps 20 ms of real time, then advances the looper's clock by the same 20 ms
        // and runs what came due, so a 1,000 ms wait is about 50 passes. After the deadline, done
        // is checked once more, so a condition met in the last pass still counts.
        val deadline = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
        }
        return done()
    }

    /**
     * Cuts the query string off each path and matches by suffix; returns the first such request,
     * or null if none has arrived yet.
     */
    private fun request(pathEnd: String) = requests.firstOrNull { it.path!!.substringBefore('?').endsWith(pathEnd) }

    @Test
    fun theCountdownRaisesAnSosAtTheServerAndTheCancelButtonEndsIt() {
        https.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                // Only the Upsert call gets an incident id, 4711, which the model is later
                // expected to hold.
                return MockResponse().setBody(if (request.path!!.contains("Incident/Upsert/")) """{"IncidentID":4711}""" else "{}")
            }
        }
        signIn(app, "https://${https.server.hostName}:${https.server.port}")
        ConfigurationStore.getInstance().orgConfigs.add(302, OrgConfigData.Item(3, 302, "0"))

        val activity = Robolectric.buildActivity(PanicActivity::class.java,
            PanicActivity.createIntent(app, PanicActivity.createCountdownBundle(), false)).setup().get()
        runUntil(1000) { activity.supportFragmentManager.findFragmentByTag("CountdownFragmentTag") != null }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("CountdownFragmentTag") is PanicCountdownFragment)

        // The countdown runs five seconds, then the SOS goes to the server.
        assertTrue("no SOS reached the server", runUntil(15_000) { request("/Incident/Upsert/json/3/3") != null })
        // The recorded body is an Okio buffer that readUtf8 drains, so each request's body is read
        // only once here.
        val sos = JSONObject(request("/Incident/Upsert/json/3/3")!!.body.readUtf8())
        assertEquals(true, sos.getJSONObject("IncidentDetailsSection").getBoolean("IsSos"))
        assertEquals(7, sos.getJSONObject("ContactPersonsSection").getJSONArray("ContactPersonRequestItems").getJSONObject(0).getInt("MobileUserID"))

        assertTrue(runUntil(5_000) { activity.supportFragmentManager.findFragmentByTag("PanicFragmentTag") is PanicStateFragment })
        assertEquals(PanicState.PANIC, PanicModel.getInstance(app)!!.state)
        // 4711 is the IncidentID the dispatcher returned for the Upsert, so this shows the model
        // parsed the server's answer.
        assertEquals(4711L, PanicModel.getInstance(app)!!.sosIncidentId)

        // The organisation asks for neither password nor reason: the cancel button ends the SOS.
        activity.findViewById<View>(R.id.panicStateCancelButton).performClick()
        assertTrue("no cancel reached the server", runUntil(5_000) { request("/Incident/CancelSOS2/json/3/3") != null })
        // The cancel carries the same user id as the SOS's first contact item above.
        assertEquals(7, JSONObject(request("/Incident/CancelSOS2/json/3/3")!!.body.readUtf8()).getInt("userId"))
        assertTrue(runUntil(2_000) { activity.isFinishing })
        assertEquals(PanicState.ROUTINE, PanicModel.getInstance(app)!!.state)
    }

    @Test
    fun aClosedSosScreenNoLongerStopsTheVideoWhenTheServerIsLost() {
        https.server.dispatcher = object : Dispatcher() {
            // Every request fails with status 500.
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500)
        }
        signIn(app, "https://${https.server.hostName}:${https.server.port}")
        CommunicationMonitor.start(app)
        // The screen runs its whole lifecycle and is destroyed before the server is contacted.
        Robolectric.buildActivity(PanicActivity::class.java, PanicActivity.createIntent(app, Bundle(), false)).setup().pause().stop().destroy()

        // 4711 is a marker value: any write to the video store's timestamp after this point would
        // change it.
        VideoStateStore.getStore().timestamp = 4711
        HttpTransceiver().get(UriComposer().appendPath("KeepAlive/Check/json/#org/#org").toString())
        // The timestamp is read before the monitor is shut down, so only what happened during the
        // failed keep-alive call counts.
        val timestamp = VideoStateStore.getStore().timestamp
        CommunicationMonitor.shutdown()
        assertEquals(4711L, timestamp)
    }

    @Test
    fun aCountdownThatRanOutShowsTheSosBeingSent() {
        https.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                // The server takes a few seconds over the SOS; the countdown's screen stays meanwhile.
                return if (request.path!!.contains("Incident/Upsert/")) MockResponse().setBody("""{"IncidentID":4711}""").setHeadersDelay(4, TimeUnit.SECONDS)
                else MockResponse().setBody("{}")
            }
        }
        signIn(app, "https://${https.server.hostName}:${https.server.port}")

        val activity = Robolectric.buildActivity(PanicActivity::class.java,
            PanicActivity.createIntent(app, PanicActivity.createCountdownBundle(), false)).setup().get()
        // The null-safe chain yields null until the countdown fragment and its view exist, so
        // polling can start at once. Polling runs for up to 15 s: the five-second countdown ends,
        // then the Upsert answer is held back 4 s, and during that time the line must read
        // sendingSos.
        val line = { activity.supportFragmentManager.findFragmentByTag("CountdownFragmentTag")?.view?.findViewById<TextView>(R.id.countdownSosText1)?.text?.toString() }
        assertTrue("the countdown's screen never shows the SOS being sent",
            runUntil(15_000) { line() == activity.getString(R.string.sendingSos) })
    }
}
