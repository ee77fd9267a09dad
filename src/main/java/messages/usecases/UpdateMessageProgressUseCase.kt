package messages.usecases

import repository.MessagesRepository2
import result.ApiResult

internal class UpdateMessageProgressUseCase(
    private val messagesRepository: MessagesRepository2
) {
    /**
     * Not suspending; progress may be null and is passed on unchanged.
     */
    fun updateMessageProgress(chatId: String, messageId: String, progress: Int?): ApiResult<Unit> =
        messagesRepository.updateMessageProgress(chatId, messageId, progress)
}
