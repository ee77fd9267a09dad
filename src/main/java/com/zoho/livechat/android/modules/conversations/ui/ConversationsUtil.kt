/*
 * Static helpers for Java callers that act on conversations through lazily created use cases over
 * the conversations and messages repositories, both built from the application supplied by the
 * init provider. Joining and clearing run on the shared app coroutine scope and return at once,
 * while the rest run on the caller's thread. Results reach the chat UI as local broadcasts with
 * action "receivelivechat" and a "message" extra. The object also keeps the current and previous
 * waiting-chat details as shared mutable state.
 */
package com.zoho.livechat.android.modules.conversations.ui

import android.content.Intent
import conversations.ConversationAction
import conversations.ConversationLoader
import conversations.GetChatTimestamp
import conversations.GetConversations
import conversations.MarkLastSeen
import conversations.ValidateConversations
import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import messages.usecases.MessageQueryUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import coroutinescopes.AppCoroutineScopes
import utils.StringUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object ConversationsUtil {

    private val coroutineScope: CoroutineScope get() = AppCoroutineScopes.getScope()
    /**
     * Each lazy repository calls getApplication()!!, so its first use throws if the application is
     * not yet available.
     */
    private val conversationsRepository by lazy { ConversationsRepository.getInstance(MobilistenInitProvider.getApplication()!!) }
    private val messagesRepository by lazy { MessagesRepository.getInstance(MobilistenInitProvider.getApplication()!!) }
    private val loadDraftMessage by lazy { ConversationLoader(conversationsRepository) }
    private val joinConversation by lazy { ConversationAction(conversationsRepository) }
    private val clearCachedJoinedConversationIds by lazy { GetConversations(conversationsRepository) }
    private val clearConversations by lazy { ValidateConversations(conversationsRepository) }
    private val getLastMessage by lazy { MessageQueryUseCase(messagesRepository) }
    private val getLatestConversationTimeMessage by lazy { GetChatTimestamp(conversationsRepository) }
    private val updateLatestConversationTimeMessage by lazy { MarkLastSeen(conversationsRepository) }

    /**
     * Latest details passed to setWaitingChatDetails; previousWaitingChatDetails keeps the value
     * it replaced.
     */
    var currentWaitingChatDetails: WaitingChatDetails? = null
    var previousWaitingChatDetails: WaitingChatDetails? = null

    @JvmStatic
    fun setLatestConversationTime(chatId: String, time: Long) {
        updateLatestConversationTimeMessage.mark(chatId, time)
    }

    @JvmStatic
    fun clearConversationsExcept(availableIds: List<String>) {
        coroutineScope.launch {
            val resultDeleted = clearConversations.validate(availableIds)
            // The deletion broadcast goes out only when validation succeeded and its data is true;
            // a failed result sends nothing.
            if (resultDeleted.isSuccess() && resultDeleted.data()) {
                val lbm =
                    LocalBroadcastManager.getInstance(MobilistenInitProvider.getApplication()!!)
                val intent = Intent("receivelivechat")
                intent.putExtra("message", "validate_conversation_for_deletion")
                lbm.sendBroadcast(intent)
            }
        }
    }

    @JvmStatic
    fun clearCachedJoinedConversationIds() {
        clearCachedJoinedConversationIds.get()
    }

    @JvmStatic
    fun setWaitingChatDetails(waitingChatDetails: WaitingChatDetails) {
        // A null current value never overwrites previous, so after details A then B, previous is A
        // and current is B.
        if (currentWaitingChatDetails != null) {
            previousWaitingChatDetails = currentWaitingChatDetails
        }
        currentWaitingChatDetails = waitingChatDetails
    }

    @JvmStatic
    fun getLatestConversationTime(chatId: String): Long {
        // Reads the stored timestamp and converts its data to a Long through StringUtils.toLong.
        return StringUtils.toLong(getLatestConversationTimeMessage.get(chatId).data())
    }

    @JvmStatic
    fun join(chatId: String, conversationId: String) {
        coroutineScope.launch {
            // The use case is called directly as a function, inside the launched coroutine.
            joinConversation(chatId, conversationId)
        }
    }

    //Load Draft Message
    @JvmStatic
    fun loadDraftAndRefresh(chatId: String) {
        loadDraftMessage.load(chatId)
        // The refresh carries only the chat id, with no conversation id and no waiting-timer flag.
        sendRefreshBroadcast(chatId, null, false)
    }

    private fun sendRefreshBroadcast(chatId: String?, conversationId: String?, startWaitingTimer: Boolean) {
        // Nothing is broadcast when both ids are null.
        if (chatId != null || conversationId != null) {
            val lbm = LocalBroadcastManager.getInstance(MobilistenInitProvider.getApplication()!!)
            val refresh = Intent("receivelivechat")
            refresh.putExtra("message", "refreshchat")
            if (chatId != null) refresh.putExtra("chid", chatId)
            if (conversationId != null) refresh.putExtra(
                "conversation_id",
                conversationId
            )
            if (startWaitingTimer) refresh.putExtra("StartWaitingTimer", true)
            lbm.sendBroadcast(refresh)
        }
    }

    @JvmStatic
    fun extractConversationId(id: String?): String? {
        // Keeps the text after the last underscore and drops one trailing "b", so "x_12_45b" gives
        // "45", an id without underscores keeps its whole text, and null gives null.
        return id?.split("_")?.lastOrNull()?.removeSuffix("b")
    }
}
