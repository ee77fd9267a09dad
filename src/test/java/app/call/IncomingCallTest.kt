/*
 * Feeds an incoming SIP call through PjEngine.dialIn into a registered SDK and checks what the app
 * makes of it. The first test loads bob into the roster over the XMPP bus and dials in a PTT call.
 * It follows the call through bob's transmission changes and the AppCallLogService entries until
 * hang-up sets a duration. The second test sets the account to DTMF PTT, dials in as a web client
 * and counts the SIP INFO floor requests sent when this side talks back. Subscribers are
 * registered before the SDK starts and removed in finally.
 */
package app.call

import android.app.Application
import android.os.SystemClock
import app.calllog.AppCallLogService
import app.core.AppSettingsStore
import app.roster.ContactsLoadedEvent
import app.util.EventBusManager
import com.pelberen.sdk.models.CallLogAction
import com.pelberen.sdk.models.CallLogState
import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.models.SettingsModel
import com.pelberen.sdk.models.TransmissionType
import com.pelberen.sdk.models.contacts.User
import com.pelberen.sdk.models.sip.CallState
import com.pelberen.sdk.models.sip.MediaType
import com.pelberen.sdk.models.sip.PttType
import com.pelberen.sdk.services.callLogsService.callLogDbHelper.CallLogDbHelper
import com.pelberen.sdk.services.contactsService.ContactsServiceImpl
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.pjsip.pjsua2.PjEngine
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import sipevents.CallStateEvent
import sipevents.DtmfReceivedEvent
import sipevents.SipInfoEvent
import testsupport.clearSingleton
import testsupport.dropSdkServices
import testsupport.freshSdk
import testsupport.startRegisteredSdk
import testsupport.waitFor
import voipevents.ContactTransmissionChangedEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A call from a contact, as the SDK takes it from the SIP stack: it is answered, the contact is
 * shown talking, and the call log gets an incoming entry whose duration is set when the far end
 * hangs up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IncomingCallTest {

    /**
     * Keeps each transmission change for bob in arrival order: the first is the start of the call,
     * the last is the current state.
     */
    private val transmissions = CopyOnWriteArrayList<ContactTransmissionChangedEvent>()
    private val subscriber = object {
        @Subscribe fun onEvent(e: ContactTransmissionChangedEvent) { if (e.contactId == "bob") transmissions += e }
    }

    @After
    fun dropServices() {
        // Drops the SDK services, then clears the call log database helper's singleton, so the
        // next test builds its helper anew.
        dropSdkServices()
        clearSingleton(CallLogDbHelper::class.java, "INSTANCE")
    }

    @Test
    fun aCallFromAContactIsAnsweredShownAndLogged() {
        // The host's media player plays each cue as a short sound, as the phone's does.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        freshSdk(AppCallLogService::class.java, ContactsServiceImpl::class.java)
        val context = RuntimeEnvironment.getApplication()
        EventBusManager.get(EventBusType.SIP).register(subscriber)
        val sdk = startRegisteredSdk(context)
        try {
            // The roster as the XMPP server sends it at login.
            val bob = User().apply { id = "bob"; displayName = "Bob" }
            // The roster holds only bob, and the other two lists are empty; waitFor below holds
            // the call back until the contacts service knows bob.
            EventBusManager.get(EventBusType.XMPP).post(ContactsLoadedEvent(arrayListOf(bob), arrayListOf(), arrayListOf()))
            waitFor { sdk.contactsService.getContact("bob") != null }

            // The extra SIP headers ask for a PTT call with priority 3; the call id is kept so the
            // test can hang up later.
            val callId = PjEngine.dialIn("\"Bob\" <sip:bob@localhost>", "X-Ptt-Request: ptt\r\nX-Priority: 3")
            val log = AppCallLogService.getInstance(context)
            // Both must arrive: a transmission change for bob and a log entry addressed to bob.
            waitFor { transmissions.isNotEmpty() && log.callLogs.any { it.address == "bob" } }

            // The contact is shown talking to this side.
            assertTrue(transmissions.toString(), transmissions.first().isIncoming && transmissions.first().transmissionType == TransmissionType.Audio)
            // Picks bob's PTT entry, since the call came in as a PTT request.
            val entry = log.callLogs.first { it.address == "bob" && it.callLogAction == CallLogAction.PTT }
            assertEquals(CallLogState.Incoming, entry.callLogState)
            assertEquals("Bob", entry.contactDisplayName)

            PjEngine.hangUp(callId)
            // The hang-up is done when bob's newest transmission is None and the same entry, found
            // again by its id, has a positive duration.
            waitFor { transmissions.last().transmissionType == TransmissionType.None && log.callLogs.first { it.callLogId == entry.callLogId }.duration > 0 }
            assertTrue(log.callLogs.first { it.callLogId == entry.callLogId }.duration > 0)
            assertEquals(TransmissionType.None, transmissions.last().transmissionType)
        } finally {
            EventBusManager.get(EventBusType.SIP).unregister(subscriber)
            sdk.voipService.releaseAllSessions()
        }
    }

    @Test
    fun talkingBackToAWebClientAsksForTheFloorOnceOverSipInfo() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        freshSdk(AppCallLogService::class.java, ContactsServiceImpl::class.java)
        val context = RuntimeEnvironment.getApplication()
        val requests = CopyOnWriteArrayList<SipInfoEvent>()
        var connected = false
        val webClient = object {
            @Subscribe fun onEvent(e: CallStateEvent) { if (e.state == CallState.Connected) connected = true }
            // Only bodies holding Signal=A count as floor requests.
            @Subscribe fun onEvent(e: SipInfoEvent) { if (e.body.contains("Signal=A")) requests += e }
            // The web client has not answered the request yet.
            @Subscribe(priority = 20) fun onEvent(e: DtmfReceivedEvent) { if (e.dtmf == "C") EventBusManager.get(EventBusType.SIP).cancelEventDelivery(e) }
        }
        EventBusManager.get(EventBusType.SIP).register(subscriber)
        EventBusManager.get(EventBusType.SIP).register(webClient)
        val sdk = startRegisteredSdk(context)
        try {
            // The account sends PTT messages as DTMF; web clients get them over SIP INFO.
            val store = AppSettingsStore.getInstance(context)
            // Copies the stored SettingsModel, changes only pttType and stores the copy back.
            store.setSettingsModel(SettingsModel(store.settingsModel).apply { pttType = PttType.DTMF })
            val bob = User().apply { id = "bob"; displayName = "Bob" }
            EventBusManager.get(EventBusType.XMPP).post(ContactsLoadedEvent(arrayListOf(bob), arrayListOf(), arrayListOf()))
            waitFor { sdk.contactsService.getContact("bob") != null }

            // Uses the same PTT headers as the first test, plus X-Version.
            val callId = PjEngine.dialIn("\"Bob\" <sip:bob@localhost>", "X-Version: webapp 1.0.0\r\nX-Ptt-Request: ptt\r\nX-Priority: 3")
            waitFor { transmissions.isNotEmpty() && connected }
            sdk.voipService.setSelectedContact("bob", false, 0)
            // Talks back to bob on the call he opened; startOpenPtt returns true when it takes the
            // request.
            assertTrue(sdk.voipService.startOpenPtt("bob", MediaType.Audio, false))
            waitFor { requests.isNotEmpty() }
            // Half a second passes without the answer.
            repeat(3) { SystemClock.sleep(150); Thread.sleep(100) }
            // A second request here would mean the floor was asked for again while the first
            // request is still unanswered. The assert below wants exactly one.
            waitFor { requests.size > 1 }

            assertEquals(requests.map { it.body }.toString(), 1, requests.size)
            PjEngine.hangUp(callId)
        } finally {
            EventBusManager.get(EventBusType.SIP).unregister(webClient)
            EventBusManager.get(EventBusType.SIP).unregister(subscriber)
            sdk.voipService.releaseAllSessions()
        }
    }
}
