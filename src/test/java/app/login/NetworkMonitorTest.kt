package app.login

import android.app.Application
import app.connectivity.ConnectivityEvent
import app.session.ConnectionDataHolder
import app.util.EventBusManager
import com.pelberen.sdk.models.ConnectionData
import com.pelberen.sdk.models.ConnectionType
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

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
        EventBusManager.registerAll(subscriber)

        assertSame(lost, monitor.currentData)
        assertEquals(listOf(lost), held)
    }
}
