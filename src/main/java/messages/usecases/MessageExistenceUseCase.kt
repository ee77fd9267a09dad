package messages.usecases

import repository.MessagesRepository2
import result.ApiResult

/**
 * Checks by client message id within one chat, not by server message id.
 */
internal class MessageExistenceUseCase(
    private val messagesRepository: MessagesRepository2
) {
    suspend fun existsMessage(chatId: String, clientMessageId: String): ApiResult<Boolean> {
        return messagesRepository.existsMessage(chatId, clientMessageId)
    }
}
