/*
 * Runs BootstrapActivity for a signed-in PTT user against a plain HTTP server seeded by
 * pttSeedState and a loopback XMPP server. It checks that the activity opens MainActivity, that
 * the SDK logs in over XMPP, and that the registration, token, profile and device calls were made.
 * After the test, reset stops Koin and clears the WorkManager singleton and the event buses, so
 * the next test starts from fresh global state.
 */
package com.belrorix.android.apis.features.bootstrap.screens

import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.model.configuration.datastructs.Permissions
import com.belrorix.android.apis.ui.screens.MainActivity
import org.json.JSONArray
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
import testsupport.FakeAndroidKeyStore
import testsupport.LoopbackXmpp
import testsupport.clearEventBuses
import testsupport.clearSingleton
import testsupport.plainStandIn
import testsupport.pttSeedState
import testsupport.signIn

/** PTT REGISTRATION: a PTT user's start registers with the server, signs the SDK in and goes on to the main screen. */
@RunWith(RobolectricTestRunner::class)
class BootstrapActivityTest {

    @After
    fun reset() {
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
        clearEventBuses()
    }

    @Test
    fun aPttUserIsRegisteredAndSignedInToTheSdkBeforeTheMainScreen() {
        FakeAndroidKeyStore.install()
        val xmpp = LoopbackXmpp()
        // The backend stand-in's calls, the XMPP server it names being this test's loopback one.
        val state = pttSeedState(xmpp)
        val server = plainStandIn { state }
        try {
            signIn(RuntimeEnvironment.getApplication(), server.url("/").toString()) { permissions = Permissions().fromJson(JSONArray("[1135]")) }
            val bootstrap = Robolectric.buildActivity(BootstrapActivity::class.java).setup().get()

            var next: android.content.Intent? = null
            // Polls up to 200 times, idling the main looper and sleeping 100 ms each round, about
            // 20 seconds in all, because the server calls take real time and their results reach
            // the activity through the main looper.
            for (i in 0 until 200) {
                shadowOf(Looper.getMainLooper()).idle()
                next = shadowOf(bootstrap).nextStartedActivity
                if (next != null) break
                Thread.sleep(100)
            }

            // The server's request log is the failure message, so a wrong or missing next screen
            // shows which calls were made.
            assertEquals(state.log.joinToString("\n"), MainActivity::class.java.name, next?.component?.className)
            assertTrue("the SDK's XMPP login", xmpp.awaitLogin())
            // Each call is matched as a prefix of a logged line, so whatever the log holds after
            // the method and path does not affect the match.
            for (call in listOf("POST /api2/en-us/organization/3/V2/PTT/Users/Register", "POST /token", "GET /users/getMyProfile/", "POST /device/myDevice"))
                assertTrue(call, state.log.any { it.startsWith(call) })
        } finally {
            // Both servers are closed in finally, so a failed assertion does not leave their
            // sockets open for later tests.
            xmpp.close()
            server.shutdown()
        }
    }
}
