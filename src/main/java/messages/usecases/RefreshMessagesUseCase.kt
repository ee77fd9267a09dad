package messages.usecases

import repository.MessagesRepository2
import result.ApiResult

/**
 * Takes no arguments and returns the repository's refresh result as is.
 */
internal class RefreshMessagesUseCase(
    private val messagesRepository: MessagesRepository2
) {
    suspend fun refresh(): ApiResult<Unit> {
        return messagesRepository.refresh()
    }
}
