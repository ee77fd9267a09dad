package messages.usecases

import repository.MessagesRepository2
import result.ApiResult

/**
 * Delegates chat validation to the repository and returns its ApiResult unchanged.
 */
internal class ChatValidationUseCase(
    private val messagesRepository: MessagesRepository2
) {
    suspend fun validateChat(chatId: String, shouldValidateConfiguration: Boolean): ApiResult<Unit> {
        return messagesRepository.validateChat(chatId, shouldValidateConfiguration)
    }
}
