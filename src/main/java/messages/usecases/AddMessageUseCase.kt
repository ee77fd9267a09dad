/*
 * Hands a single message to MessagesRepository for storing and returns its ApiResult unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class AddMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * addPreviousMessageTime defaults to false, so callers that omit it pass false through.
     */
    suspend fun addMessage(message: Message, addPreviousMessageTime: Boolean = false): ApiResult<Unit> {
        return messagesRepository.addMessage(message, addPreviousMessageTime)
    }
}
