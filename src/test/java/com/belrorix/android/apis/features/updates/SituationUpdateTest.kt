package com.belrorix.android.apis.features.updates

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.updates.ui.UserUpdateFragment
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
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
import server.Router
import server.State
import testsupport.clearSingleton
import testsupport.signIn
import java.io.File
import java.time.Duration

/** The situation update screen lists the server's statuses; the one the user picks is set on the user at the server. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SituationUpdateTest {
    companion object {
        private var state = State(JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject)
        // One server for the class: the app's API clients keep the first base URL they are built with.
        private val server = MockWebServer().apply {
            val router = Router().also { r -> Backend.routes.forEach { it(r) } }
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = router.dispatch(request, state)
            }
            start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.shutdown()
    }

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        state = State(JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject)
    }

    @After
    fun tearDown() {
        ConfigurationStore.wipeOut(context)
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }

    private fun View.texts(): List<TextView> =
        listOfNotNull(this as? TextView) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The situation screen, signed in to the stand-in. */
    private fun open(): AppCompatActivity {
        // As on a phone: the app's process is named after its package (WorkManager runs work only there), its network works.
        context.applicationInfo.processName = context.packageName
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        state.tokens["tok"] = 7
        signIn(context, "http://${server.hostName}:${server.port}")
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
            it.supportFragmentManager.beginTransaction().add(android.R.id.content, UserUpdateFragment()).commitNow()
        }
    }

    @Test
    fun aStatusPickedOnTheScreenIsSetOnTheUserAtTheServer() {
        val activity = open()
        val status = { activity.window.decorView.texts().firstOrNull { it.id == R.id.dynamicStatusItemText && it.text == "Available" } }
        waitFor("the statuses") { status() != null }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noUserUpdatesTextView).visibility)
        // The tile holding the status's name takes the tap.
        generateSequence(status() as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        waitFor("the status at the server") { state.user(7)!!.has("DynamicStatusId") }
        assertEquals(1, state.user(7)!!["DynamicStatusId"].asInt)
        assertEquals("Available", state.user(7)!!["DynamicStatusName"].asString)
    }

    @Test
    fun withNoStatusesTheScreenSaysSo() {
        state.data.add("statuses", JsonParser.parseString("""{"Items":[{"Title":"Updates","Items":[]}]}"""))
        val activity = open()
        waitFor("the screen's message") { activity.findViewById<View>(R.id.noUserUpdatesTextView)?.isShown == true }
    }
}
