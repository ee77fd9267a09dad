/*
 * Checks two ways of holding the PTT floor against a registered SDK: the rugged phone's down and
 * up broadcasts, and the latching togglePtt. The subscriber records each PttState that the SIP bus
 * posts for contact bob. It stores them in a thread-safe list, which waitFor reads on the test
 * thread while the SDK posts from its own threads. Each test registers the subscriber before
 * starting the SDK, so no early state is missed. It unregisters the subscriber and releases all
 * sessions in finally.
 */
package app.call

import android.app.Application
import android.content.Intent
import app.util.EventBusManager
import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.models.PttState
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import sipevents.PttStateEvent
import testsupport.dropSdkServices
import testsupport.freshSdk
import testsupport.startRegisteredSdk
import testsupport.waitFor
import java.util.concurrent.CopyOnWriteArrayList

/** The PTT key of a rugged phone, as its broadcasts: down takes the floor with the selected contact, up lets it go. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HardwarePttKeyTest {

    /**
     * States are appended in arrival order, so last() is always the newest one seen.
     */
    private val ptt = CopyOnWriteArrayList<PttState>()
    private val subscriber = object {
        @Subscribe fun onEvent(e: PttStateEvent) { if (e.contactId == "bob") ptt += e.state }
    }

    @After
    fun dropServices() = dropSdkServices()

    @Test
    fun thePttKeyTalksToTheSelectedContactWhileItIsHeld() {
        freshSdk()
        EventBusManager.get(EventBusType.SIP).register(subscriber)
        val context = RuntimeEnvironment.getApplication()
        val sdk = startRegisteredSdk(context)
        try {
            // The broadcasts name no contact; the key acts on the contact selected here.
            sdk.voipService.setSelectedContact("bob", false, 0)
            context.sendBroadcast(Intent("android.intent.action.PTT.down"))
            // Waits for Active. The assert also wants Pending, the state while the floor is still
            // being asked for.
            waitFor { PttState.Active in ptt }
            assertTrue(ptt.toString(), PttState.Pending in ptt && PttState.Active in ptt)

            // Holds the key down for 300 ms of real time before the up broadcast.
            Thread.sleep(300)
            context.sendBroadcast(Intent("android.intent.action.PTT.up"))
            // After up, the newest state only has to be something other than Active; which idle
            // state follows is not pinned down.
            waitFor { ptt.last() != PttState.Active }
            assertTrue(ptt.toString(), ptt.last() != PttState.Active)
        } finally {
            EventBusManager.get(EventBusType.SIP).unregister(subscriber)
            sdk.voipService.releaseAllSessions()
        }
    }

    @Test
    fun theHeadsetButtonLatchesTheFloorAndItsNextPressLetsItGo() {
        freshSdk()
        EventBusManager.get(EventBusType.SIP).register(subscriber)
        val sdk = startRegisteredSdk(RuntimeEnvironment.getApplication())
        try {
            sdk.voipService.setSelectedContact("bob", false, 0)
            // The first toggle takes the floor without any key being held.
            sdk.voipService.togglePtt()
            waitFor { PttState.Active in ptt }
            assertTrue(ptt.toString(), PttState.Active in ptt)

            Thread.sleep(400)
            sdk.voipService.togglePtt()
            // After the second toggle, the newest state must be neither Active nor Locked, so a
            // floor left latched as Locked also fails.
            waitFor { ptt.last() != PttState.Active && ptt.last() != PttState.Locked }
            assertTrue(ptt.toString(), ptt.last() != PttState.Active && ptt.last() != PttState.Locked)
        } finally {
            EventBusManager.get(EventBusType.SIP).unregister(subscriber)
            sdk.voipService.releaseAllSessions()
        }
    }
}
