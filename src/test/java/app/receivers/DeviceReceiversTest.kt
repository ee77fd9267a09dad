/*
 * Drives BatteryLevelReceiver, WiredHeadsetReceiver and ScreenStateReceiver directly with
 * hand-built intents and records, as strings, what each of them posts on the app's event buses.
 * The subscriber is registered on all buses before each test and removed after it, so each test's
 * list holds only its own events. Each expected list is in the same order as the intents were
 * sent.
 */
package app.receivers

import android.app.Application
import android.content.Intent
import app.location2.ScreenStateReceiver
import app.session.FlagHolder
import app.util.EventBusManager
import deviceevents.BatteryLevelEvent
import deviceevents.HeadsetPlugEvent
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The receivers that PelbeRenSdk registers turn system broadcasts into the app's events. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceReceiversTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<Any>()

    private val subscriber = object {
        @Subscribe
        fun onEvent(e: BatteryLevelEvent) {
            events += "battery ${e.level}"
        }

        @Subscribe
        fun onEvent(e: HeadsetPlugEvent) {
            events += "plugged ${e.isPlugged}"
        }

        @Subscribe
        fun onEvent(e: FlagHolder) {
            events += "screen on ${e.flag}"
        }
    }

    @Before
    fun register() = EventBusManager.registerAll(subscriber)

    @After
    fun unregister() = EventBusManager.unregisterAll(subscriber)

    @Test
    fun batteryLevelIsPostedOnlyWhenItChanges() {
        val receiver = BatteryLevelReceiver()
        // The repeated 80 tests the deduplication: three broadcasts produce two events, because
        // the receiver posts only when the level differs from the last one.
        for (level in listOf(80, 80, 79)) {
            receiver.onReceive(context, Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level))
        }
        assertEquals(listOf("battery 80", "battery 79"), events)
    }

    @Test
    fun headsetPlugStatesMapToPluggedAndUnplugged() {
        val receiver = WiredHeadsetReceiver()
        // State 1 maps to plugged and state 0 to unplugged. State 2, and the intent without any
        // state extra that is sent next, post nothing, so four broadcasts yield two events.
        for (state in listOf(1, 0, 2)) {
            receiver.onReceive(context, Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state))
        }
        receiver.onReceive(context, Intent(Intent.ACTION_HEADSET_PLUG))
        assertEquals(listOf("plugged true", "plugged false"), events)
    }

    @Test
    fun screenStateIsPostedAsAFlag() {
        val receiver = ScreenStateReceiver()
        receiver.onReceive(context, Intent(Intent.ACTION_SCREEN_OFF))
        receiver.onReceive(context, Intent(Intent.ACTION_SCREEN_ON))
        // Screen off posts a FlagHolder whose flag is false, and screen on posts one whose flag is
        // true.
        assertEquals(listOf("screen on false", "screen on true"), events)
    }
}
