package app.call

import android.app.Application
import android.os.SystemClock
import app.sip.SipServiceImpl
import app.util.EventBusManager
import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.models.PttState
import com.pelberen.sdk.models.sip.MediaType
import com.pelberen.sdk.models.sip.RegisterReason
import com.pelberen.sdk.models.sip.RegisterState
import deviceevents.AirplaneModeEvent
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sipevents.PttStateEvent
import sipevents.RegisterStateEvent
import sipevents.SipInfoEvent
import testsupport.dropSdkServices
import testsupport.freshSdk
import testsupport.startRegisteredSdk
import testsupport.waitFor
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

    @After
    fun dropServices() = dropSdkServices()

    @Test
    fun pressingTalkOpensACallAndTakesTheFloor() {
        freshSdk()
        val requests = CopyOnWriteArrayList<String>()
        val infos = object {
            @Subscribe fun onEvent(e: SipInfoEvent) { if (e.body.contains("Signal=A")) requests += e.body }
        }
        EventBusManager.get(EventBusType.SIP).register(subscriber)
        EventBusManager.get(EventBusType.SIP).register(infos)
        // The account's settings keep the model's PTT type, SIP INFO.
        val sdk = startRegisteredSdk(RuntimeEnvironment.getApplication())
        try {
            sdk.voipService.setSelectedContact("bob", false, 0)
            assertTrue(sdk.voipService.startOpenPtt("bob", MediaType.Audio, false))
            waitFor { PttState.Active in ptt }

            // The floor is asked for on the new call (Pending), then granted by the far end (Active).
            assertTrue(ptt.toString(), PttState.Pending in ptt && PttState.Active in ptt)
            assertEquals(1, requests.size)
        } finally {
            EventBusManager.get(EventBusType.SIP).unregister(infos)
            EventBusManager.get(EventBusType.SIP).unregister(subscriber)
            sdk.voipService.releaseAllSessions()
        }
    }

    @Test
    fun airplaneModeKeepsARetryQueuedBeforeItFromRegisteringAgain() {
        freshSdk()
        val context = RuntimeEnvironment.getApplication()
        startRegisteredSdk(context)
        val sip = SipServiceImpl.getInstance(context)
        // A bad gateway queues a retry half a second later; airplane mode comes on before it runs.
        EventBusManager.get(EventBusType.SIP).post(RegisterStateEvent(RegisterState.Registered, "alice", RegisterReason.BadGateway))
        EventBusManager.getDefault().post(AirplaneModeEvent(true))
        waitFor { sip.registerState == RegisterState.NotRegistered }
        // The test's clock moves only when told: a second passes, past the retry's time.
        SystemClock.sleep(1000)
        waitFor { sip.registerState != RegisterState.NotRegistered }

        assertEquals(RegisterState.NotRegistered, sip.registerState)
    }
}
