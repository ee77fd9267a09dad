package messages.usecases

import repository.MessagesRepository2
import result.ApiResult

/**
 * The result wraps a predicate; chatId may be null when it is called.
 */
internal class PendingMessagesStateUseCase(
    private val messagesRepository: MessagesRepository2
) {
    suspend fun getPendingState(): ApiResult<(isReconnect: Boolean, chatId: String?) -> Boolean> {
        return messagesRepository.getPendingState()
    }
}
