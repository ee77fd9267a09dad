// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageStore
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.util.UUID

/** Building and storing chat messages. */
object MessagesUtil {
    @JvmStatic
    fun updateMessageStatus(chid: String?, messageId: String?, status: Message.Status) {
        MessageStore.update({ it.chatId == chid && it.id == messageId }) { it.copy(status = status) }
    }

    /** The newest message of the chat (by conversation or chat id). */
    @JvmStatic
    fun getLastMessage(convId: String?, chid: String?): Message? =
        MessageStore.all().lastOrNull { (convId != null && it.conversationId == convId) || (chid != null && it.chatId == chid) }

    /** The form questions the service sent, as a message meta (its JSON read as one). */
    @JvmStatic
    fun createFormMeta(formMeta: Any?): Message.Meta? = formMeta?.let {
        val gson = DataModule.getGson()
        gson.fromJson(gson.toJson(it), Message.Meta::class.java)
    }

    /** A message of the chat from its attender, stamped with the time. */
    @JvmStatic
    fun createMessage(
        chat: SalesIQChat,
        text: String?,
        time: Long,
        senderId: String?,
        senderName: String?,
        comment: String?,
        type: Message.Type,
        status: Message.Status,
        messageStringResourceId: Int?,
    ): Message = Message(
        conversationId = chat.convID,
        chatId = chat.chid,
        rChatId = chat.rchatid,
        messageType = type,
        status = status,
        id = time.toString(),
        uniqueID = UUID.randomUUID().toString(),
        message = text,
        comment = comment?.takeIf { it.isNotEmpty() },
        messageStringResourceId = messageStringResourceId,
        sender = senderId,
        displayName = senderName,
        clientTime = time,
        serverTime = time,
    )

    /** Stores the message; with isNew it counts as unread for its chat. */
    @JvmStatic
    fun addMessage(message: Message, isNew: Boolean) {
        MessageStore.add(if (isNew) message.copy(isRead = false) else message)
    }
}
