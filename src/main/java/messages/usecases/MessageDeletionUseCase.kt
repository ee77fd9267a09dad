/*
 * Groups three deletion calls, all scoped to a chat id, that target a message id, a message type
 * or a conversation. Each one forwards to MessagesRepository and returns its ApiResult unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class MessageDeletionUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun deleteMessage(chatId: String, messageId: String): ApiResult<Unit> {
        return messagesRepository.deleteMessage(chatId, messageId)
    }

    suspend fun deleteMessagesByType(chatId: String, messageType: Message.Type): ApiResult<Unit> =
        messagesRepository.deleteMessagesByType(chatId, messageType)

    /**
     * chatId comes before conversationId here, matching the order of the repository call.
     */
    suspend fun deleteMessagesOfConversation(chatId: String, conversationId: String): ApiResult<Unit> =
        messagesRepository.deleteMessagesOfConversation(chatId, conversationId)
}
