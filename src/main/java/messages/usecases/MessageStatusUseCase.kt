/*
 * Forwards status changes to MessagesRepository, either for messages of one type in a conversation
 * or for a single message in a chat.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

internal class MessageStatusUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * Neither method declares a return type, so both types are inferred from the repository
     * methods.
     */
    suspend fun updateStatusByType(conversationId: String, messageType: Message.Type, status: Message.Status) =
        messagesRepository.updateStatusByType(conversationId, messageType, status)

    suspend fun updateMessageStatus(chatId: String, messageId: String, status: Message.Status) =
        messagesRepository.updateMessageStatus(chatId, messageId, status)
}
