/*
 * Forwards a reply link between a message and a RespondedMessage to MessagesRepository.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

internal class ReplyMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * The return type is inferred from the repository method.
     */
    suspend fun replyToMessage(chatId: String, messageId: String, respondedMessage: Message.RespondedMessage) =
        messagesRepository.replyToMessage(chatId, messageId, respondedMessage)
}
