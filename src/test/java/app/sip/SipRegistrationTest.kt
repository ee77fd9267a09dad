package app.sip

import android.app.Application
import android.os.Looper
import app.core.AppSettingsStore
import app.util.EventBusManager
import com.google.firebase.FirebaseApp
import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.models.SettingsModel
import com.pelberen.sdk.models.sip.RegisterReason
import com.pelberen.sdk.models.sip.RegisterState
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sipevents.RegisterStateEvent
import testsupport.FakeAndroidKeyStore
import java.util.concurrent.CopyOnWriteArrayList

/**
 * After login the SIP service is resumed, and the account the server names is registered through
 * the pjsua2 stack; the outcome is posted on the SIP bus.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SipRegistrationTest {

    private val states = CopyOnWriteArrayList<RegisterStateEvent>()
    private val subscriber = object {
        @Subscribe fun onEvent(e: RegisterStateEvent) { states += e }
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun resumedServiceRegistersTheAccountOnceItsSettingsArrive() {
        FakeAndroidKeyStore.install()
        val context = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(context)
        val store = AppSettingsStore.getInstance(context)
        store.setSettingsModel(SettingsModel().apply { registerDomain = "localhost"; proxyDomain = "localhost" })
        store.updateAccount("org", "alice", "pw", "Alice", "token", "map")
        EventBusManager.get(EventBusType.SIP).register(subscriber)
        try {
            val sip = SipServiceImpl.getInstance(context)
            // The adapter is made on the service's own thread; until then the service answers NotRegistered.
            waitFor { sip.registerState != RegisterState.NotRegistered }
            sip.resume()
            // The account's display name and priority come with the account the server sends.
            store.setDisplayNameAndPriority("Alice A", 2)
            waitFor { states.isNotEmpty() }
            assertEquals(RegisterState.Registered, states.single().state)
            assertEquals(RegisterReason.None, states.single().reason)
            assertEquals(RegisterState.Registered, sip.registerState)
        } finally {
            EventBusManager.get(EventBusType.SIP).unregister(subscriber)
        }
    }
}
