/*
 * Forwards a progress value for one message to MessagesRepository without suspending.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class UpdateMessageProgressUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * progress is nullable and is passed through as is.
     */
    fun updateMessageProgress(chatId: String, messageId: String, progress: Int?): ApiResult<Unit> =
        messagesRepository.updateMessageProgress(chatId, messageId, progress)
}
