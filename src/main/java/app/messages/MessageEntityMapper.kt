/*
 * Maps domain Message objects to MessageEntity rows for local storage. Nested objects are
 * serialised to JSON strings with the given Gson, and scalar fields are copied across.
 * toMessageEntities applies the same mapping to each item of a list, keeping order.
 */
package app.messages

import com.google.gson.Gson
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message

fun Message.toMessageEntity(gson: Gson): MessageEntity {
    // infoMessage is used when present. Otherwise a MessageResponse.Message is built from message,
    // comment and messageStringResourceId, so any one of them being non-null produces JSON. Only
    // when all four are null is null stored.
    val infoMessageJson = if (infoMessage != null || message != null || comment != null || messageStringResourceId != null) {
        gson.toJson(
            infoMessage ?: MessageResponse.Message(
                message = message,
                comment = comment,
                messageStringResourceId = messageStringResourceId
            )
        )
    } else {
        null
    }

    return MessageEntity(
        acknowledgementKey = this.acknowledgementKey,
        conversationId = this.conversationId,
        chatId = this.chatId,
        rChatId = this.rChatId,
        sequenceId = this.sequenceId,
        messageType = this.messageType.stringValue,
        status = this.status.ordinal,
        id = this.id,
        uniqueID = this.uniqueID,
        infoMessageJson = infoMessageJson,
        sender = this.sender,
        displayName = this.displayName,
        attachmentJson = this.attachment?.let(gson::toJson),
        metaJson = this.meta?.let(gson::toJson),
        respondedMessageJson = this.respondedMessage?.let(gson::toJson),
        isBot = this.isBot,
        isRead = this.isRead,
        isTyping = this.isTyping,
        extrasJson = this.extras?.let(gson::toJson),
        times = MessageEntity.Time(
            this.serverTime,
            this.clientTime,
            this.previousMessageTime
        )
    )
}

fun List<Message>.toMessageEntities(gson: Gson): List<MessageEntity> = map { it.toMessageEntity(gson) }
