package messages.usecases

import repository.MessagesRepository2
import result.ApiResult

/**
 * Removes by conversation and message uid and returns the repository's ApiResult.
 */
internal class MessageRemovalUseCase(
    private val messagesRepository: MessagesRepository2
) {
    suspend fun removeMessage(conversationId: String, messageUId: String): ApiResult<Unit> {
        return messagesRepository.removeMessage(conversationId, messageUId)
    }
}
