package messages.usecases

import repository.MessagesRepository2
import result.ApiResult

/**
 * Delegates clearing one chat to the repository and returns its ApiResult.
 */
internal class ClearChatMessagesUseCase(
    private val messagesRepository: MessagesRepository2
) {
    suspend fun clearChat(chatId: String): ApiResult<Unit> {
        return messagesRepository.clearChat(chatId)
    }
}
