/*
 * Checks EventBusManager's buses in three cases. A subscriber registered for the SIP type hears
 * only the SIP bus. A sticky post on the default bus reaches a subscriber that registerAll adds
 * later. After resetAll, nothing is delivered. Listener and StickyListener differ only in the
 * sticky flag on their subscription.
 */
package app.util

import android.app.Application
import com.pelberen.sdk.models.EventBusType
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's event buses: one per type, sticky events kept, nothing delivered once disabled. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventBusManagerTest {
    class Ping(val n: Int)

    class Listener {
        val got = mutableListOf<Int>()

        @Subscribe
        fun onEvent(ping: Ping) {
            got += ping.n
        }
    }

    class StickyListener {
        val got = mutableListOf<Int>()

        @Subscribe(sticky = true)
        fun onEvent(ping: Ping) {
            got += ping.n
        }
    }

    @After
    fun reset() {
        // Clears the manager's bmap after each test, so a bus that one test creates, resets or
        // leaves holding a sticky event does not carry into the next test.
        EventBusManager.bmap.clear()
    }

    @Test
    fun eachTypeIsItsOwnBus() {
        val listener = Listener()
        EventBusManager.registerTypes(listener, EventBusType.SIP)

        EventBusManager.get(EventBusType.SIP).post(Ping(1))
        // This post on the default bus must not reach a listener registered only for SIP, so only
        // 1 is recorded.
        EventBusManager.getDefault().post(Ping(2))

        assertEquals(listOf(1), listener.got)
    }

    @Test
    fun aStickyEventReachesALaterSubscriber() {
        EventBusManager.getDefault().postSticky(Ping(7))
        val listener = StickyListener()
        EventBusManager.registerAll(listener)

        assertEquals(listOf(7), listener.got)
    }

    @Test
    fun afterResetAllPostsAreDropped() {
        val listener = Listener()
        EventBusManager.registerAll(listener)
        EventBusManager.resetAll()

        EventBusManager.getDefault().post(Ping(3))

        assertEquals(emptyList<Int>(), listener.got)
    }
}
