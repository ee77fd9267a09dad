/*
 * Forwards a chat validation request to MessagesRepository and returns its ApiResult unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class ChatValidationUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * shouldValidateConfiguration has no default, so every caller must choose it explicitly.
     */
    suspend fun validateChat(chatId: String, shouldValidateConfiguration: Boolean): ApiResult<Unit> {
        return messagesRepository.validateChat(chatId, shouldValidateConfiguration)
    }
}
