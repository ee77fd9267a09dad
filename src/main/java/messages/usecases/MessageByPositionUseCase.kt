/*
 * Looks up one message by its Message.Position within a conversation through MessagesRepository.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class MessageByPositionUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * A successful ApiResult can still hold a null message, so callers must handle absence apart
     * from failure.
     */
    suspend fun getMessageAtPosition(conversationId: String, chatId: String, position: Message.Position): ApiResult<Message?> {
        return messagesRepository.getMessageAtPosition(conversationId, chatId, position)
    }
}
