// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.messages.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageStore
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File

/**
 * The chat screen's state: the conversation shown and its messages. Messages the visitor sends
 * are kept on the device; the chat service that would deliver them can't be reached, so they stay
 * marked Failure.
 */
class ChatViewModel : ViewModel() {
    enum class MessageSyncType { Initial, Reconnection, Pagination }

    private val messages = MutableLiveData<List<Message>>(emptyList())
    private var conversationId: String? = null
    private var chatId: String? = null

    fun messagesLiveData(): LiveData<List<Message>> = messages

    fun setConversation(conversationId: String?, chatId: String?) {
        this.conversationId = conversationId
        this.chatId = chatId
        reload()
    }

    /** Shows the chat's messages as stored on the device (nothing newer can be fetched). */
    fun syncMessages(
        conversationId: String?, visitorId: String?, chatId: String?, rChatId: String?,
        isTriggerredChat: Boolean = false, isSync: Boolean = false, messageSyncType: MessageSyncType = MessageSyncType.Initial,
    ) {
        setConversation(conversationId, chatId)
    }

    /** Stores the visitor's message (a file's type, attachment and extras) as not delivered. */
    fun sendMessage(
        conversationId: String?, chatId: String, visitorId: String, text: String?, messageType: Message.Type,
        time: String, attachment: Message.Attachment?, extras: Message.Extras?, file: File? = null, isLargeFile: Boolean = false,
    ) {
        val clientTime = time.toLongOrNull() ?: System.currentTimeMillis()
        MessageStore.add(
            Message(
                conversationId = conversationId, chatId = chatId, messageType = messageType, status = Message.Status.Failure,
                id = time, message = text, attachment = attachment, extras = extras, clientTime = clientTime,
            )
        )
        reload()
    }

    /** The logs an operator asked for: they can't reach the service, so they stay on the device. */
    fun sendLogs(visitorId: String, conversationId: String?, chatId: String, logs: ArrayList<String>) {
        logs.forEach { android.util.Log.i("SalesIQ", "log for $chatId: $it") }
    }

    /** Feedback goes to the chat service, which can't be reached: none was ever given. */
    fun isFeedbackGiven(): Boolean = false

    private fun reload() {
        messages.postValue(MessageStore.all().filter { it.chatId == chatId || (conversationId != null && it.conversationId == conversationId) })
    }
}
