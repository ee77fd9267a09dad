package com.belrorix.android.apis.features.channels

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkManagerImpl
import app.util.EventBusManager
import chatevents.IncomingChatMessagesEvent
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.ChannelDetails
import com.belrorix.android.apis.features.channels.model.RegistrationResponse
import com.belrorix.android.apis.features.channels.presentation.ChannelsViewModel
import com.belrorix.android.apis.features.channels.repo.ChannelsRepo
import com.belrorix.android.apis.features.channels.repo.ChannelsRepoImpl
import com.belrorix.android.apis.features.channels.ui.channel.ChannelsAdapter
import com.belrorix.android.apis.features.channels.ui.channel.ChannelsFragment
import com.belrorix.android.apis.features.channels.ui.chat.ChatAdapter
import com.google.gson.Gson
import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.models.TransmissionType
import com.pelberen.sdk.models.XmppMessage
import com.pelberen.sdk.models.contacts.Group
import com.pelberen.sdk.models.chat.ChatMessage
import com.pelberen.sdk.models.sip.TransportType
import com.pelberen.sdk.services.xmpp.XmppService
import events.ChatMessagesEvent
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.packet.Message
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.core.PelbeRenSdk
import testsupport.FakeAndroidKeyStore
import testsupport.LoopbackXmpp
import testsupport.clearEventBuses
import testsupport.clearSingleton
import testsupport.plainStandIn
import testsupport.pttSeedState
import testsupport.signIn
import voipevents.ContactTransmissionChangedEvent
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The channels server: org 3's PTT groups, a group channel and an incident channel. */
private fun channelsServer() = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) =
            if (request.method == "GET" && request.path!!.endsWith("/organization/3/V2/PTT/groups") &&
                request.getHeader("Authorization") == "Bearer tok")
                MockResponse().setBody("""{"groups":[
                    {"id":"g1","entityId":11,"externalId":"ops","name":"Operations","type":"department"},
                    {"id":"g2","entityId":12,"externalId":"inc-7","name":"Fire at 7th","type":"incident"}]}""")
            else MockResponse().setResponseCode(404)
    }
    start()
}

/** The app signed in to [server] as org 3, its channels repo as Koin gives it, and the SDK started on it as the repo's login does. */
private fun signedIn(server: MockWebServer, messagingUrl: String = "http://127.0.0.1:9"): ChannelsRepoImpl {
    FakeAndroidKeyStore.install()
    val context = RuntimeEnvironment.getApplication()
    signIn(context, server.url("/").toString())
    val repo = GlobalContext.get().get<ChannelsRepo>() as ChannelsRepoImpl
    PelbeRenSdk.getInstance(context).initialize(context, RegistrationResponse(messagingUrl = messagingUrl).getSettingsModel(), repo)
    return repo
}

/** Chat.db allows no queries on the main thread: the repo's calls run on a worker, as the view model's do. */
private fun <T> onWorker(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get(20, TimeUnit.SECONDS)

/** Runs the main looper, as the phone's would, until [value] gives something or ten seconds pass. */
private fun <T> awaitOnMainLooper(value: () -> T?): T? {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(100)
    }
    return null
}

private fun tearDown() {
    stopKoin()
    clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    clearEventBuses()
}

/**
 * Signs in to the PTT seed, runs the bootstrap's start (the PTT registration at the server, the SDK's login to the
 * XMPP server) and shows the channels screen until its list has rows; then hands the screen to [block].
 */
private fun onChannelsScreen(block: (AppCompatActivity, ChannelsFragment, RecyclerView, LoopbackXmpp) -> Unit) {
    FakeAndroidKeyStore.install()
    val xmpp = LoopbackXmpp()
    val state = pttSeedState(xmpp)
    val server = plainStandIn { state }
    try {
        signIn(RuntimeEnvironment.getApplication(), server.url("/").toString())
        val repo = GlobalContext.get().get<ChannelsRepo>()
        val started = Executors.newSingleThreadExecutor().submit { runBlocking { repo.start(this) } }
        assertNotNull(awaitOnMainLooper { started.takeIf { it.isDone } })
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ChannelsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = awaitOnMainLooper { activity.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount > 0 } }
        block(activity, fragment, list!!, xmpp)
    } finally {
        xmpp.close()
        server.shutdown()
    }
}

/** CHANNELS: the list is the server's groups, with each one's chat state from the SDK. */
@RunWith(RobolectricTestRunner::class)
class ChannelsListTest {

    @After
    fun reset() = tearDown()

    @Test
    fun channelsAreTheServersGroupsWithTheirLastMessageAndUnreadCount() {
        val server = channelsServer()
        try {
            val repo = signedIn(server)
            // A message from the ops channel arrives over XMPP before the list is loaded.
            EventBusManager.get(EventBusType.XMPP).post(ChatMessagesEvent(listOf(XmppMessage().apply {
                messageId = "m1"; from = "ops"; message = "On my way"; date = Date()
            })))

            val result = onWorker { runBlocking { repo.getChannels() } }
            val channels = result.data!!

            assertEquals(result.message, listOf("Operations", "Fire at 7th"), channels.map { it.name })
            assertEquals("On my way", channels[0].lastMessage?.message)
            assertEquals(listOf(1L, 0L), channels.map { it.unreadMessagesCount })
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun someoneTalkingBeforeTheScreensListIsLoadedIsNoCrash() {
        val server = channelsServer()
        try {
            val repo = signedIn(server)
            val model = ChannelsViewModel(RuntimeEnvironment.getApplication())
            // Ops talks while the channels screen's list is still on its way.
            repo.onContactTransmissionChanged(ContactTransmissionChangedEvent("ops", "ops", "Operations", true, TransmissionType.Audio, false))
            assertNull(model.getIncomingPttTransmissionLiveData().value)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun theRegistrationsSipTransportTypeAndPortReachTheSdkSettings() {
        val reply = Gson().fromJson("""{"sipTransportType":0,"transportPort":5070}""", RegistrationResponse::class.java)
        val settings = reply.getSettingsModel()
        assertEquals(TransportType.TCP, settings.sipTransportType)
        assertEquals(5070.toShort(), settings.transportPort)
    }
}

/** CHANNELS SCREEN: a change in the SDK's roster reloads the list, and the list still handles each event once. */
@RunWith(RobolectricTestRunner::class)
class ChannelsListRefreshTest {

    @After
    fun reset() = tearDown()

    @Test
    fun aChannelChangeReloadsTheListAndAMuteAllRedrawsEachRowOnce() {
        onChannelsScreen { _, fragment, list, _ ->
            val adapter = list.adapter as ChannelsAdapter
            val loaded = adapter.channels.first()
            // The SDK's roster reports a change: the list is fetched again.
            val model = ViewModelProvider(fragment)[ChannelsViewModel::class.java]
            model.onContactsAdded(null)
            assertNotNull(awaitOnMainLooper { adapter.channels.firstOrNull()?.takeIf { it !== loaded } })
            var redrawn = 0
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { redrawn += itemCount }
            })

            // The talk bar's speaker button mutes every channel.
            model.getMuteAllChannelsSpeakerLiveData().value = true

            assertEquals(adapter.channels.size, redrawn)
        }
    }
}

/** CHAT: a message typed in a channel goes out over XMPP; one that comes in is stored and reaches the screen's callback. */
@RunWith(RobolectricTestRunner::class)
class ChannelChatTest {

    @After
    fun reset() = tearDown()

    @Test
    fun aSentMessageGoesOutOverXmppAndAnIncomingOneIsStoredAndShown() {
        val server = channelsServer()
        val xmpp = LoopbackXmpp()
        try {
            val repo = signedIn(server, "http://127.0.0.1:${xmpp.port}")
            val shown = LinkedBlockingQueue<ChatMessage>()
            repo.setCallback(object : ChannelsRepo.Callback {
                override fun onChannelActive(channelId: String) {}
                override fun onIncomingPtt(ptt: ContactTransmissionChangedEvent) {}
                override fun onIncomingChat(chat: IncomingChatMessagesEvent) { shown += chat.chatMessages }
                override fun onContactsRemoved(contacts: app.presence.ContactRoster?) {}
                override fun onChannelsChanged() {}
                override fun onContactsAdded(contacts: app.presence.ContactLists?) {}
            })
            val sdk = PelbeRenSdk.getInstance(RuntimeEnvironment.getApplication())
            sdk.xmppService.login("alice", "secret", "Alice", "3")
            assertTrue("the XMPP login", xmpp.awaitLogin())
            onWorker { runBlocking { repo.getChannels() } }

            val sent = onWorker { repo.sendMessage("ops", "Copy, en route") }
            val stanza = xmpp.nextSent()
            assertNotNull(sent)
            assertTrue(stanza, stanza!!.contains("to='ops@127.0.0.1'") || stanza.contains("to=\"ops@127.0.0.1\""))
            assertTrue(stanza, stanza.contains("<body>Copy, en route</body>"))

            xmpp.write("<message from='ops@127.0.0.1/phone' to='alice@127.0.0.1/android' type='chat' id='in1'><body>Hold at gate 2</body></message>")
            assertEquals("Hold at gate 2", awaitOnMainLooper { shown.poll() }?.message)
            val stored = onWorker { runBlocking { repo.getChatMessages("ops") } }.data!!
            assertEquals(listOf("Copy, en route", "Hold at gate 2"), stored.map { it.message })
        } finally {
            xmpp.close()
            server.shutdown()
        }
    }
}

/** CHAT SCREEN: a text sent in a channel's chat shows once, in place of the "No messages yet" placeholder. */
@RunWith(RobolectricTestRunner::class)
class ChannelChatScreenTest {

    @After
    fun reset() = tearDown()

    @Test
    fun aSentTextShowsOnceAndThePlaceholderGoes() {
        onChannelsScreen { activity, _, list, xmpp ->
            list.getChildAt(0).performClick()

            val input = awaitOnMainLooper { activity.findViewById<EditText>(R.id.channelsSentChatMessageEditText)?.takeIf { it.isShown } }
            // The server's roster push makes the channel a group, whose texts go to its room. The room sends each text
            // back to its sender: here its echo is handled before the send has returned.
            val sdk = PelbeRenSdk.getInstance(activity)
            xmpp.write("<iq type='set' id='push1'><pelberen-x-roster xmlns='pelberen:roster:x'><xtended-roster jid='ops@conference.chat.example' type='pre-arranged'/></pelberen-x-roster></iq>")
            assertNotNull(awaitOnMainLooper { sdk.contactsService.getContact("ops") as? Group })
            val connection = XmppService::class.java.getDeclaredField("connection").apply { isAccessible = true }.get(sdk.xmppService) as XMPPConnection
            connection.addMessageInterceptor({ sending ->
                xmpp.write("<message from='${sending.to}/alice' type='groupchat' id='${sending.stanzaId}'><body>Copy, en route</body></message>")
                Thread.sleep(1500)
            }, { it.type == Message.Type.groupchat })
            input!!.setText("Copy, en route")
            activity.findViewById<View>(R.id.channelsSentChatMessageImageView).performClick()
            assertNotNull(xmpp.nextSent())
            val chat = activity.findViewById<RecyclerView>(R.id.chatMessagesRecyclerView)
            assertNotNull(awaitOnMainLooper { input.takeIf { it.text.isEmpty() } })
            assertEquals(1, chat.adapter!!.itemCount)
            assertNotEquals(View.VISIBLE, activity.findViewById<View>(R.id.noMessagesYetContainer).visibility)
        }
    }

    @Test
    fun aHistoryFromTwoDaysHasADividerForEachDay() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val day = 24 * 60 * 60 * 1000L
        val history = listOf(2 * day, day).map { ago ->
            ChatMessage().apply { fromId = "ops"; fromDisplayName = "Dan Cho"; message = "Hold at gate 2"; date = Date(System.currentTimeMillis() - ago) }
        }
        val adapter = ChatAdapter("alice", ChannelsViewModel(activity.application), activity, RecyclerView(activity),
            ChannelDetails(externalId = "ops", name = "Operations", entityId = "11") to history)
        adapter.addAll()
        assertEquals(4, adapter.itemCount)
    }
}
