/*
 * Sends one message through MessagesRepository, of type Text by default. It can carry optional
 * text, an attachment, extras, a responded message and local files, and it returns the
 * repository's ApiResult unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import java.io.File
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class SendTextMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun sendTextMessage(
        acknowledgementKey: String,
        chatId: String,
        encryptedConversationId: String,
        clientMessageId: String,
        text: String? = null,
        messageType: Message.Type = Message.Type.Text,
        attachment: Message.Attachment? = null,
        extras: Message.Extras? = null,
        respondedMessage: Message.RespondedMessage? = null,
        files: List<File>? = null
    ): ApiResult<Unit> {
        // Arguments are passed by position, so any added or reordered parameter must keep this
        // list and the repository signature in the same order. Every optional value is forwarded
        // as null when omitted.
        return messagesRepository.sendTextMessage(
            acknowledgementKey,
            chatId,
            encryptedConversationId,
            clientMessageId,
            text,
            messageType,
            attachment,
            extras,
            respondedMessage,
            files
        )
    }
}
