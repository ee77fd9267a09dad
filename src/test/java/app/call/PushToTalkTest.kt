package app.call

import android.app.Application
import android.os.Looper
import app.core.AppSettingsStore
import app.sip.SipServiceImpl
import app.util.EventBusManager
import com.google.firebase.FirebaseApp
import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.models.PttState
import com.pelberen.sdk.models.SettingsModel
import com.pelberen.sdk.models.sip.MediaType
import com.pelberen.sdk.models.sip.RegisterState
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pjsip.adapter.PjSipAdapter
import sdk.core.PelbeRenSdk
import sipevents.PttStateEvent
import testsupport.FakeAndroidKeyStore
import testsupport.clearEventBuses
import testsupport.clearSingleton
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Push-to-talk as the talk button drives it through the SDK: once the account is registered
 * through the pjsua2 stack, the press opens a call to the contact, asks for the floor once the
 * call is up, and holds it when the far end grants it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushToTalkTest {

    private val ptt = CopyOnWriteArrayList<PttState>()
    private val subscriber = object {
        @Subscribe fun onEvent(e: PttStateEvent) { if (e.contactId == "bob") ptt += e.state }
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    /** The services this test started stay in the process; later tests build their own. */
    @After
    fun dropServices() {
        clearEventBuses()
        clearSingleton(app.login.NetworkMonitorImpl::class.java, "instance")
        clearSingleton(app.login.NetKeeperControllerImpl::class.java, "instance")
    }

    @Test
    fun pressingTalkOpensACallAndTakesTheFloor() {
        FakeAndroidKeyStore.install()
        clearEventBuses()
        // Robolectric keeps static state from test to test: this test builds the SDK on its own application.
        for (owner in listOf(PelbeRenSdk::class.java, SipServiceImpl::class.java, PjSipAdapter::class.java,
                AppSettingsStore::class.java, AppServices::class.java, app.login.AppServices::class.java)) {
            clearSingleton(owner, "instance")
        }
        val context = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(context)
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PelbeRenSdk.Listener::class.java)) { _, _, _ -> null } as PelbeRenSdk.Listener
        val sdk = PelbeRenSdk.getInstance(context)
        sdk.initialize(context, SettingsModel().apply {
            registerDomain = "localhost"; proxyDomain = "localhost"; wssUrl = "http://127.0.0.1:9/"
        }, listener)
        val store = AppSettingsStore.getInstance(context)
        store.updateAccount("org", "alice", "pw", "Alice", "token", "map")
        EventBusManager.get(EventBusType.SIP).register(subscriber)
        try {
            val sip = SipServiceImpl.getInstance(context)
            waitFor { sip.registerState != RegisterState.NotRegistered }
            sip.resume()
            store.setDisplayNameAndPriority("Alice A", 2)
            waitFor { sip.registerState == RegisterState.Registered }
            assertEquals(RegisterState.Registered, sip.registerState)

            sdk.voipService.setSelectedContact("bob", false, 0)
            assertTrue(sdk.voipService.startOpenPtt("bob", MediaType.Audio, false))
            waitFor { PttState.Active in ptt }

            // The floor is asked for on the new call (Pending), then granted by the far end (Active).
            assertTrue(ptt.toString(), PttState.Pending in ptt && PttState.Active in ptt)
        } finally {
            EventBusManager.get(EventBusType.SIP).unregister(subscriber)
            sdk.voipService.releaseAllSessions()
        }
    }
}
