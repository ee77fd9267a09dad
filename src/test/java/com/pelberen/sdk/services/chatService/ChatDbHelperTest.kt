/*
 * Checks the chat message DAO behind ChatDbHelper: page order and offset, skipping of expired
 * playback attachments, state and location read back, and a message going from ChatService's
 * offline queue into storage. Before each test a fake Android keystore is installed and the
 * helper's static instance is cleared, so getDatabase cannot return a helper left over from an
 * earlier test. Every DAO and service call that touches storage goes through onWorker, which
 * blocks until a single worker thread returns the result.
 */
package com.pelberen.sdk.services.chatService

import android.app.Application
import android.location.Location
import com.pelberen.sdk.models.chat.ChatAttachment
import com.pelberen.sdk.models.chat.ChatConversationMessageState
import com.pelberen.sdk.models.chat.ChatMessage
import com.pelberen.sdk.services.chatService.chatDbHelper.ChatDbHelper
import com.pelberen.sdk.services.contactsService.ContactsService
import com.pelberen.sdk.services.xmpp.XmppService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.FakeAndroidKeyStore
import testsupport.clearSingleton
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/** Chat.db pages a conversation's history newest first, as ChatService.fetchMessages reads it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatDbHelperTest {

    @Before
    fun fresh() {
        FakeAndroidKeyStore.install()
        clearSingleton(ChatDbHelper::class.java, "instance")
    }

    /** Chat.db allows no queries on the main thread, so the calls run on a worker as ChatService's do. */
    private fun <T> onWorker(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * The message is dated secondsAgo before now, so larger numbers are older. With 30, 20, 15, 10
     * and 5, the inserts below have a known order.
     */
    private fun message(conversation: String, text: String, secondsAgo: Int, attachment: ChatAttachment? = null) =
        ChatMessage().apply {
            chatConversationId = conversation
            message = text
            date = Date(System.currentTimeMillis() - secondsAgo * 1000L)
            chatAttachment = attachment
        }

    @Test
    fun pagesAreNewestFirstAndSkipExpiredPlayback() {
        val dao = ChatDbHelper.getDatabase(RuntimeEnvironment.getApplication())!!.getChatMessageDao()
        // An expiration of 1 lies far before the current time in seconds passed below, and the
        // expected pages leave this clip out.
        val expired = ChatAttachment().apply { playbackUrl = "http://localhost/clip"; expiration = 1 }
        onWorker { dao.insertAll(listOf(
            message("c1", "first", 30), message("c1", "second", 20), message("c1", "clip", 15, expired),
            message("c1", "third", 10), message("c2", "elsewhere", 5))) }

        // now is the current time in whole seconds since the epoch.
        val now = (System.currentTimeMillis() / 1000).toInt()
        // Offset 0 with limit 2 in c1 gives third (10 s) and then second (20 s). The clip at 15 s
        // is skipped, and c2's message never appears.
        assertEquals(listOf("third", "second"), onWorker { dao.getMessagesPage("c1", now, 0, 2, true) }.map { it?.message })
        // Offset 2 skips third and second, so only first remains and the page is shorter than its
        // limit.
        assertEquals(listOf("first"), onWorker { dao.getMessagesPage("c1", now, 2, 2, true) }.map { it?.message })
    }

    @Test
    fun aMessageInProgressIsReadBackInProgress() {
        val dao = ChatDbHelper.getDatabase(RuntimeEnvironment.getApplication())!!.getChatMessageDao()
        onWorker { dao.insertAll(listOf(message("c3", "sending", 10).apply { state = ChatConversationMessageState.InProgress })) }

        val now = (System.currentTimeMillis() / 1000).toInt()
        assertEquals(ChatConversationMessageState.InProgress, onWorker { dao.getMessagesPage("c3", now, 0, 1, true) }.single()?.state)
    }

    @Test
    fun aMessagesLocationIsReadBackUnderACommaDecimalLocale() {
        val dao = ChatDbHelper.getDatabase(RuntimeEnvironment.getApplication())!!.getChatMessageDao()
        val place = Location("").apply { latitude = 32.1; longitude = 34.8 }
        val locale = Locale.getDefault()
        // The insert runs under a locale whose decimal separator is a comma; the values read back
        // must still be 32.1 and 34.8.
        Locale.setDefault(Locale.GERMANY)
        try {
            onWorker { dao.insertAll(listOf(message("c4", "here", 10).apply { location = place })) }
        } finally {
            Locale.setDefault(locale)
        }

        val now = (System.currentTimeMillis() / 1000).toInt()
        val read = onWorker { dao.getMessagesPage("c4", now, 0, 1, true) }.single()!!.location
        assertEquals(listOf(32.1, 34.8), listOf(read.latitude, read.longitude))
    }

    @Test
    fun aMessageQueuedOfflineIsStoredAsAPlainMessageWhenSent() {
        // The fake service reads this on every call, so setting it later switches the service from
        // offline to online.
        var online = false
        val chat = ChatService().apply {
            context = RuntimeEnvironment.getApplication()
            contactsManager = ContactsService()
            // Only the connection check and sending are overridden; sendMessage always returns the
            // fixed id m1.
            xmppService = object : XmppService() {
                override fun isConnectedAndAuthenticated() = online
                override fun sendMessage(data: String?, text: String?, contactId: String?, attachment: ChatAttachment?) = "m1"
            }
        }
        onWorker { chat.init() }
        // Sent while the service reports offline, so the message waits in the queue.
        chat.queueOrSendMessage(null, "On my way", "dan@localhost", null, false)
        online = true
        // The flush now finds the service online and sends the queued message.
        onWorker { chat.flushPendingInteractions() }

        // The conversation is found by participant, and its id selects the stored page.
        val conversation = chat.findConversationByParticipant("dan@localhost")!!.stringId
        val now = (System.currentTimeMillis() / 1000).toInt()
        val dao = ChatDbHelper.getDatabase(RuntimeEnvironment.getApplication())!!.getChatMessageDao()
        val sent = onWorker { dao.getMessagesPage(conversation, now, 0, 1, true) }.single()!!
        assertEquals("On my way", sent.message)
        // The stored message must not be flagged as a splash.
        assertFalse(sent.isSplash)
    }
}
