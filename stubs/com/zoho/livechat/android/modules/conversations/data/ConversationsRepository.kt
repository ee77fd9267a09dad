// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.conversations.data

import android.app.Application
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.utils.LiveChatUtil
import java.io.IOException
import result.ApiResult

/**
 * The visitor's conversations. Those on this device (LiveChatUtil's store) are read and updated
 * here; what needs the chat service (start, join, leave a message, fetch) fails: it can't be
 * reached.
 */
class ConversationsRepository private constructor(private val application: Application) {
    private val lastSeen = HashMap<String, Long>()

    private fun <T> unreachable(what: String): ApiResult<T> =
        ApiResult.failure(IOException("Chat service not reachable: $what"))

    suspend fun startConversation(
        acknowledgementKey: String, departmentId: String, isTriggeredChat: Boolean, isBot: Boolean,
        pageTitle: String, attenderEmail: String, attenderId: String,
    ): ApiResult<Unit> = unreachable("start conversation")

    suspend fun performConversationAction(chatId: String, conversationId: String): ApiResult<Unit> = unreachable("join $conversationId")

    suspend fun leaveMessage(chatId: String, acknowledgementKey: String, departmentId: String, message: String, pageTitle: String): ApiResult<LeaveMessageResponse> =
        unreachable("leave message")

    fun getConversations(): ApiResult<Unit> = unreachable("fetch conversations")

    /** The chat's draft is the device's copy; loading succeeds when the chat is on this device. */
    fun loadConversation(chatId: String): ApiResult<Unit> =
        if (LiveChatUtil.getChat(chatId) != null) ApiResult.success(Unit) else ApiResult.failure(NoSuchElementException(chatId))

    /** When the visitor last saw the chat (0 when never). */
    fun getChatTimestamp(chatId: String): ApiResult<Long> = ApiResult.success(synchronized(lastSeen) { lastSeen[chatId] ?: 0L })

    fun markLastSeen(chatId: String, time: Long): ApiResult<Unit> {
        synchronized(lastSeen) { lastSeen[chatId] = time }
        return ApiResult.success(Unit)
    }

    /** Sets the chat's unread count (null: 0). */
    suspend fun updateUnreadCount(chatId: String, unreadCount: Int?): ApiResult<Unit> {
        val chat: SalesIQChat = LiveChatUtil.getChat(chatId) ?: return ApiResult.failure(NoSuchElementException(chatId))
        chat.unreadCount = unreadCount ?: 0
        LiveChatUtil.saveChat(chat)
        return ApiResult.success(Unit)
    }

    /** Drops the chats whose conversation is not among the ids; true when one was dropped. */
    suspend fun validateConversations(ids: List<String>): ApiResult<Boolean> {
        val stale = LiveChatUtil.getChats().filter { it.convID != null && it.convID !in ids }
        stale.forEach { LiveChatUtil.removeChat(it.chid) }
        return ApiResult.success(stale.isNotEmpty())
    }

    companion object {
        @Volatile
        private var instance: ConversationsRepository? = null

        @JvmStatic
        fun getInstance(application: Application): ConversationsRepository =
            instance ?: synchronized(this) { instance ?: ConversationsRepository(application).also { instance = it } }
    }
}
