// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.messages.data.repository

import android.app.Application
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageStore
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import result.ApiResult

/**
 * The chat messages on this device (MessageStore). Reading, updating and deleting them works here;
 * sending and syncing need the chat service, which can't be reached, and fail.
 */
class MessagesRepository private constructor(private val application: Application) {
    private val progress = MutableStateFlow<List<MessageProgress>>(emptyList())

    private fun <T> ok(value: T): ApiResult<T> = ApiResult.success(value)
    private fun <T> unreachable(what: String): ApiResult<T> = ApiResult.failure(IOException("Chat service not reachable: $what"))
    private fun of(chatId: String, messageId: String): (Message) -> Boolean = { it.chatId == chatId && it.id == messageId }

    fun getAllMessages(): ApiResult<List<Message>> = ok(MessageStore.all())

    fun observeMessages(): ApiResult<Flow<List<Message>>> = ok(MessageStore.flow)

    fun getAcknowledgedMessages(acknowledgementKey: String, chatId: String): ApiResult<List<Message>> =
        ok(MessageStore.all().filter { it.acknowledgementKey == acknowledgementKey && it.chatId == chatId })

    fun observeAcknowledgedMessages(acknowledgementKey: String?, chatId: String): ApiResult<Flow<List<Message>>> =
        ok(MessageStore.flow.map { list -> list.filter { it.chatId == chatId && (acknowledgementKey == null || it.acknowledgementKey == acknowledgementKey) } })

    fun observeMessagesByType(acknowledgementKey: String, chatId: String, type: Message.Type): ApiResult<Flow<List<Message>>> =
        ok(MessageStore.flow.map { list -> list.filter { it.acknowledgementKey == acknowledgementKey && it.chatId == chatId && it.messageType == type } })

    /** The chat's message of that ack key (from an operator only, if asked); fails when none. */
    fun findAcknowledgedMessage(acknowledgementKey: String, chatId: String, searchOnlyWithOperatorMessages: Boolean): ApiResult<Message> =
        MessageStore.all().lastOrNull {
            it.acknowledgementKey == acknowledgementKey && it.chatId == chatId && (!searchOnlyWithOperatorMessages || it.sender != null)
        }?.let { ok(it) } ?: ApiResult.failure(NoSuchElementException(acknowledgementKey))

    fun getAcknowledgedChatId(acknowledgementKey: String): ApiResult<String?> =
        ok(MessageStore.all().lastOrNull { it.acknowledgementKey == acknowledgementKey }?.chatId)

    fun getMessageAtPosition(conversationId: String, chatId: String, position: Message.Position): ApiResult<Message?> {
        val messages = MessageStore.all().filter { it.conversationId == conversationId || it.chatId == chatId }
        return ok(if (position == Message.Position.First) messages.firstOrNull() else messages.lastOrNull())
    }

    fun existsMessage(chatId: String, clientMessageId: String): ApiResult<Boolean> =
        ok(MessageStore.all().any { it.chatId == chatId && (it.id == clientMessageId || it.uniqueID == clientMessageId) })

    fun hasMessagesOfType(chatId: String, messageType: Message.Type): ApiResult<Boolean> =
        ok(MessageStore.all().any { it.chatId == chatId && it.messageType == messageType })

    /** Stores the message; with addPreviousMessageTime it carries the time of the chat's last one. */
    fun addMessage(message: Message, addPreviousMessageTime: Boolean): ApiResult<Unit> {
        val previous = if (addPreviousMessageTime) MessageStore.all().lastOrNull { it.chatId == message.chatId }?.clientTime else null
        MessageStore.add(if (previous != null) message.copy(previousMessageTime = previous) else message)
        return ok(Unit)
    }

    fun updateMessage(message: Message): ApiResult<Unit> {
        MessageStore.update({ it.chatId == message.chatId && it.id == message.id }) { message }
        return ok(Unit)
    }

    fun updateMessageStatus(chatId: String, messageId: String, status: Message.Status): ApiResult<Unit> {
        MessageStore.update(of(chatId, messageId)) { it.copy(status = status) }
        return ok(Unit)
    }

    fun updateStatusByType(conversationId: String, messageType: Message.Type, status: Message.Status): ApiResult<Unit> {
        MessageStore.update({ it.conversationId == conversationId && it.messageType == messageType }) { it.copy(status = status) }
        return ok(Unit)
    }

    fun updateMessageExtras(chatId: String, messageId: String, extras: Message.Extras): ApiResult<Unit> {
        MessageStore.update(of(chatId, messageId)) { it.copy(extras = extras) }
        return ok(Unit)
    }

    /** Marks the message read (or, given false, unread). */
    fun markMessageRead(chatId: String, messageId: String, status: Boolean?): ApiResult<Unit> {
        MessageStore.update(of(chatId, messageId)) { it.copy(isRead = status ?: true) }
        return ok(Unit)
    }

    fun replyToMessage(chatId: String, messageId: String, respondedMessage: Message.RespondedMessage): ApiResult<Unit> {
        MessageStore.update(of(chatId, messageId)) { it.copy(respondedMessage = respondedMessage) }
        return ok(Unit)
    }

    /** Moves the messages of a chat to its new id (the id the service gave a temporary chat). */
    fun migrateChat(previousChatId: String, chatId: String, wmsChatId: String?): ApiResult<Unit> {
        MessageStore.update({ it.chatId == previousChatId }) { it.copy(chatId = chatId, rChatId = wmsChatId ?: it.rChatId) }
        return ok(Unit)
    }

    fun deleteMessage(chatId: String, messageId: String): ApiResult<Unit> {
        MessageStore.remove(of(chatId, messageId))
        return ok(Unit)
    }

    fun deleteMessagesByType(chatId: String, messageType: Message.Type): ApiResult<Unit> {
        MessageStore.remove { it.chatId == chatId && it.messageType == messageType }
        return ok(Unit)
    }

    fun deleteMessagesOfConversation(chatId: String, conversationId: String): ApiResult<Unit> {
        MessageStore.remove { it.chatId == chatId || it.conversationId == conversationId }
        return ok(Unit)
    }

    fun removeMessage(conversationId: String, messageUId: String): ApiResult<Unit> {
        MessageStore.remove { it.conversationId == conversationId && it.uniqueID == messageUId }
        return ok(Unit)
    }

    fun clearChat(chatId: String): ApiResult<Unit> {
        MessageStore.remove { it.chatId == chatId }
        return ok(Unit)
    }

    fun observeMessageProgress(chatId: String): ApiResult<Flow<List<MessageProgress>>> =
        ok(progress.map { list -> list.filter { it.chatId == chatId } })

    /** Records a message's upload or download progress; null drops it. */
    fun updateMessageProgress(chatId: String, messageId: String, progressValue: Int?): ApiResult<Unit> {
        val others = progress.value.filterNot { it.chatId == chatId && it.messageId == messageId }
        progress.value = if (progressValue == null) others else others + MessageProgress(chatId, messageId, progressValue)
        return ok(Unit)
    }

    /** Whether the chat has messages still being sent. */
    fun getPendingState(): ApiResult<(isReconnect: Boolean, chatId: String?) -> Boolean> =
        ok { _, chatId -> MessageStore.all().any { it.chatId == chatId && it.status == Message.Status.Sending } }

    fun sendTextMessage(
        acknowledgementKey: String, chatId: String, encryptedConversationId: String, clientMessageId: String,
        text: String?, messageType: Message.Type, attachment: Message.Attachment?, extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage?, files: List<File>?,
    ): ApiResult<Unit> = unreachable("send message")

    fun sendMessages(messages: List<Message>, isTypingMessages: Boolean?): ApiResult<Unit> = unreachable("send messages")

    fun syncMessages(
        acknowledgementKey: String, conversationId: String, chatId: String, rChatId: String,
        fromTime: Long?, toTime: Long?, isProactiveChat: Boolean, isInitialCall: Boolean,
    ): ApiResult<MessageSyncData> = unreachable("sync messages")

    fun syncChat(chatId: String): ApiResult<Unit> = unreachable("sync chat")

    fun validateChat(chatId: String, shouldValidateConfiguration: Boolean): ApiResult<Unit> = unreachable("validate chat")

    fun refresh(): ApiResult<Unit> = unreachable("refresh")

    companion object {
        @Volatile
        private var instance: MessagesRepository? = null

        @JvmStatic
        fun getInstance(application: Application): MessagesRepository =
            instance ?: synchronized(this) { instance ?: MessagesRepository(application).also { instance = it } }
    }
}
