package messages.usecases

import repository.MessagesRepository2
import result.ApiResult

/**
 * Delegates syncing one chat to the repository and returns its ApiResult.
 */
internal class ChatSyncUseCase(
    private val messagesRepository: MessagesRepository2
) {
    suspend fun syncChat(chatId: String): ApiResult<Unit> {
        return messagesRepository.syncChat(chatId)
    }
}
