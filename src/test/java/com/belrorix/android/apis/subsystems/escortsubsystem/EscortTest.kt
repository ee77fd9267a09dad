package com.belrorix.android.apis.subsystems.escortsubsystem

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.panic.EscortModel
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.panic.PanicState
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.ui.screens.PanicStateFragment
import kotlinx.coroutines.runBlocking
import okhttp3.tls.HandshakeCertificates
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.Backend
import testsupport.clearSingleton
import testsupport.signIn
import time.Clock
import java.io.File
import java.security.KeyStore
import java.time.Duration
import java.time.Instant
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class EscortTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val backend = Backend().start()
    private val trustStore = File.createTempFile("backend", ".p12")

    init {
        // The phone trusts the stand-in's CA (HttpsURLConnection, and the JVM trust store the app's OkHttp reads).
        KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("backend", backend.ca.certificate) }
            .let { keys -> trustStore.outputStream().use { keys.store(it, "pw".toCharArray()) } }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "pw")
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(backend.ca.certificate).build().sslSocketFactory())
        // The phone's network works (Android validated it), as WorkManager's network constraint asks.
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // As on a phone, the app runs in its package's process (WorkManager runs work in that process only).
        app.applicationInfo.processName = app.packageName
        backend.state.tokens["tok"] = 7
        signIn(app, backend.url)
    }

    @After
    fun tearDown() {
        runBlocking { EscortModel.shutdown() }
        PanicShell.shutdown()
        PanicModel.shutdown()
        backend.stop()
        trustStore.delete()
        System.clearProperty("javax.net.ssl.trustStore")
        System.clearProperty("javax.net.ssl.trustStorePassword")
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }

    private fun runUntil(ms: Long, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        return done()
    }

    /** The user's escort at the stand-in: minutes from now to its deadline, or null with none. */
    private fun minutesLeftAtServer(): Long? = synchronized(backend.state) {
        backend.state.find("escorts", "UserId", 7)?.let { Duration.between(Instant.now(), Instant.parse(it["ActivationTime"].asString)).toMinutes() + 1 }
    }

    @Test
    fun theEscortScreenSetsExtendsAndCancelsAnEscortAtTheServer() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, EscortFragment()).commitNow()
        val screen = { id: Int -> activity.findViewById<View>(id) }
        assertTrue(runUntil(5_000) { screen(R.id.escort_setup_button_start)?.isShown == true })

        // 15 minutes (the slider's second tick), then Start.
        activity.findViewById<SeekBar>(R.id.escort_setup_snooze_slide).progress = 1
        screen(R.id.escort_setup_button_start).performClick()
        assertTrue(runUntil(5_000) { screen(R.id.escort_countdown_button_extend)?.isShown == true })
        assertEquals(15L, minutesLeftAtServer())
        assertEquals(EscortModel.State.COUNTDOWN, EscortModel.getInstance(app).state)

        // Extend: 30 minutes from now.
        screen(R.id.escort_countdown_button_extend).performClick()
        assertTrue(runUntil(5_000) { screen(R.id.escort_setup_button_restart)?.isShown == true })
        activity.findViewById<SeekBar>(R.id.escort_setup_snooze_slide).progress = 2
        screen(R.id.escort_setup_button_restart).performClick()
        assertTrue(runUntil(5_000) { minutesLeftAtServer() == 30L && screen(R.id.escort_countdown_button_cancel)?.isShown == true })

        // Cancel: the stand-in holds no escort of the user, and the screen offers a new one.
        screen(R.id.escort_countdown_button_cancel).performClick()
        assertTrue(runUntil(5_000) { minutesLeftAtServer() == null })
        assertTrue(runUntil(15_000) { screen(R.id.escort_setup_button_start)?.isShown == true })
        assertEquals(EscortModel.State.DISARMED, EscortModel.getInstance(app).state)
    }

    @Test
    fun anEscortLeftToRunOutTurnsIntoAnSos() {
        val escort = runBlocking { EscortModel.getInstance(app).restoreModel(app) }
        assertTrue(runBlocking { escort.startOrModifyEscort(Clock.now() + 2_000) })
        Thread.sleep(2_500)

        // The escort screen's refresh finds the deadline past: the app braces for the server's SOS.
        escort.refreshState()
        assertTrue(runUntil(5_000) { PanicModel.getInstance(app)!!.state == PanicState.BRACING_FOR_PANIC })

        // The main screen opens the SOS screen (its countdown, then the server's SOS of that escort).
        val sos = Robolectric.buildActivity(com.belrorix.android.apis.ui.screens.PanicActivity::class.java,
            IntentFactory.createPanicIntent(app)).setup().get()
        assertTrue(runUntil(20_000) { sos.supportFragmentManager.findFragmentByTag("PanicFragmentTag") is PanicStateFragment })
        val incident = synchronized(backend.state) { backend.state.rows("incidents").single() }
        assertEquals(7, incident["OpenedByUserId"].asInt)
        assertEquals(incident["IncidentID"].asLong, PanicModel.getInstance(app)!!.sosIncidentId)
    }
}
