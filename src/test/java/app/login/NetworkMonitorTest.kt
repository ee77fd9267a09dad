/*
 * Checks two things in app.login: that NetworkMonitorImpl republishes a ConnectivityEvent as a
 * sticky ConnectionDataHolder and keeps it as currentData, and that a NetKeeper runs again when it
 * is started after a stop. The subscriber records each ConnectionData it is handed. Its
 * subscription is sticky, so it still receives a holder that was posted before it registered. It
 * is unregistered after each test so that it cannot record the next test's posts.
 */
package app.login

import android.app.Application
import android.os.Looper
import app.connectivity.ConnectivityEvent
import app.session.ConnectionDataHolder
import app.util.EventBusManager
import com.google.firebase.FirebaseApp
import com.pelberen.sdk.models.ConnectionData
import com.pelberen.sdk.models.ConnectionType
import com.pelberen.sdk.models.NetKeeperSetting
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.waitFor
import java.time.Duration

/** NetworkMonitor takes the bus's connectivity events and republishes the connection as sticky state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkMonitorTest {
    private val held = mutableListOf<ConnectionData>()
    private val subscriber = object {
        @Subscribe(sticky = true)
        fun onEvent(holder: ConnectionDataHolder) {
            held += holder.connectionData
        }
    }

    @After
    fun unregister() = EventBusManager.unregisterAll(subscriber)

    @Test
    fun aLostConnectionIsPublishedAtOnce() {
        val monitor = NetworkMonitorImpl.getInstance(RuntimeEnvironment.getApplication())
        val lost = ConnectionData(false, null, ConnectionType.None, null, 0, false, false)

        EventBusManager.getDefault().post(ConnectivityEvent(lost))
        // Registering only after the post is what proves the event is sticky: a plain subscriber
        // registered here would receive nothing, and held would stay empty.
        EventBusManager.registerAll(subscriber)

        assertSame(lost, monitor.currentData)
        assertEquals(listOf(lost), held)
    }

    @Test
    fun theKeeperRunsAgainWhenStartedAfterAStopWithTheSameSetting() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        val keeper = NetKeeper()
        // The second start gets a copy equal to this setting, so the test covers a restart with an
        // unchanged setting rather than a reconfiguration.
        val setting = NetKeeperSetting().apply { netKeeperInterval = 60; netSwitchInterval = 1; netSwitchSleepTime = 60 }

        keeper.start(setting)
        keeper.stop()
        keeper.start(NetKeeperSetting(setting))
        // Advances the main looper's clock two seconds so the keeper's posted work can run, and
        // waitFor then gives the result time to settle before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { !keeper.isConnected }

        assertFalse(keeper.isConnected)
        keeper.stop()
    }
}
