/*
 * Checks three shared helpers under a plain Application: launchUI's dispatch to the main looper,
 * CallbackRegistry's registrars handed out by name, and NetworkConnectivityManager's relay of
 * connectivity callbacks to its listeners. Listener events may be recorded on another thread, so
 * the network tests poll a synchronized list against a deadline. Each network test releases the
 * manager at the end so the next test starts without a registered instance.
 */
package com.belrorix.android.apis.utils

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.callbacks.RunnableRegistrar
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.coroutines.launchUI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreUtilsTest {

    @Test
    fun launchUIRunsTheBlockOnTheMainThreadAfterTheCurrentMessage() {
        var ranOn: Thread? = null
        val job = launchUI { ranOn = Thread.currentThread() }
        // The block is queued behind the current message, so ranOn is still null until the looper
        // idles.
        assertNull(ranOn)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(Looper.getMainLooper().thread, ranOn)
        assertTrue(job.isCompleted)
    }

    @Test
    fun registrarHandedOutByNameRunsWhatWasRegisteredUnderAnEvent() {
        val first = CallbackRegistry.instance.register("ConfigChangeRegistrar", RunnableRegistrar::class.java) as RunnableRegistrar
        val again = CallbackRegistry.instance.register("ConfigChangeRegistrar", RunnableRegistrar::class.java) as RunnableRegistrar
        // Asking twice under the same name returns the same registrar.
        assertSame(first, again)
        val calls = mutableListOf<String>()
        val listener = Runnable { calls += "changed" }
        again.register("OrgConfigUpdatedEvent", listener)
        first.call("OrgConfigUpdatedEvent")
        // Only the event the listener was registered under reaches it; another event name runs
        // nothing.
        first.call("UserDetailsChangedEvent")
        assertEquals(listOf("changed"), calls)
    }

    @Test
    fun networkEventsReachListenersAndReleaseDropsTheInstance() {
        val context = RuntimeEnvironment.getApplication()
        val manager = NetworkConnectivityManager.getOrCreate(context)
        val listener = RecordingNetworkListener()
        val events = listener.events
        manager.addListener(listener)
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // single() requires exactly one network callback to have been registered when the manager
        // was created; the test drives that callback by hand.
        val callback = shadowOf(connectivity).networkCallbacks.single()
        callback.onAvailable(connectivity.activeNetwork!!)
        // onAvailable and then onLost must reach the listener as up and then down, in that order.
        callback.onLost(connectivity.activeNetwork!!)
        val deadline = SystemClock.uptimeMillis() + 5000
        // The size is read under the list's lock, waiting up to 5 s of uptime.
        while (synchronized(events) { events.size } < 2 && SystemClock.uptimeMillis() < deadline) Thread.sleep(10)
        assertEquals(listOf(true, false), synchronized(events) { events.toList() })

        // release must clear the instance and unregister the callback, which the next two
        // assertions check.
        NetworkConnectivityManager.release(context)
        assertNull(NetworkConnectivityManager.getInstance())
        assertTrue(shadowOf(connectivity).networkCallbacks.isEmpty())
    }

    @Test
    fun aNetworkWitnessedOverWifiReachesListenersAsUp() {
        val context = RuntimeEnvironment.getApplication()
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        // The active network gets Wi-Fi capabilities before the manager exists.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        val manager = NetworkConnectivityManager.getOrCreate(context)
        val listener = RecordingNetworkListener()
        val events = listener.events
        manager.addListener(listener)

        // witnessNetwork checks the current network on demand; with Wi-Fi present it must report
        // up.
        manager.witnessNetwork()
        val deadline = System.currentTimeMillis() + 5000
        while (synchronized(events) { events.isEmpty() } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(listOf(true), synchronized(events) { events.toList() })
        manager.removeListener(listener)
        NetworkConnectivityManager.release(context)
    }

    /** Records each network event it hears, true for up, false for down. */
    private class RecordingNetworkListener : NetworkConnectivityManager.NetworkListener {
        /**
         * Both the test thread and listener threads touch this list, so every access locks on the
         * list itself.
         */
        val events = mutableListOf<Boolean>()
        override fun networkUp() { synchronized(events) { events += true } }
        override fun networkDown() { synchronized(events) { events += false } }
    }
}
