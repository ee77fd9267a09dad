/*
 * Checks the conversation helpers that store each chat's latest conversation time and pull an id
 * out of a conversation string. The first test has to create the init provider before anything
 * else, because the stored time is read and written through the Application that provider hands to
 * the chat code.
 */
package com.zoho.livechat.android.modules.conversations.ui

import android.app.Application
import com.zoho.livechat.android.provider.MobilistenInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The chat's conversation helpers as the chat screens call them, on the device's chat store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConversationsUtilTest {

    @Test
    fun lastSeenTimeOfAChatIsKept() {
        // The system starts the manifest's provider, which hands the chat code its Application.
        Robolectric.setupContentProvider(MobilistenInitProvider::class.java)
        // A non-null Application confirms the provider was created before the helpers use it.
        assertNotNull(MobilistenInitProvider.getApplication())
        // A chat with no stored time reads as 0.
        assertEquals(0L, ConversationsUtil.getLatestConversationTime("chat-1"))

        ConversationsUtil.setLatestConversationTime("chat-1", 1_700_000_000_000L)

        assertEquals(1_700_000_000_000L, ConversationsUtil.getLatestConversationTime("chat-1"))
        // Times are stored per chat id, so chat-2 stays at 0.
        assertEquals(0L, ConversationsUtil.getLatestConversationTime("chat-2"))
    }

    @Test
    fun conversationIdIsTheLastPartWithoutItsMark() {
        // x_42b gives 42 and a bare 7 stays 7.
        assertEquals("42", ConversationsUtil.extractConversationId("x_42b"))
        assertEquals("7", ConversationsUtil.extractConversationId("7"))
        // A null input gives null rather than throwing.
        assertNull(ConversationsUtil.extractConversationId(null))
    }
}
