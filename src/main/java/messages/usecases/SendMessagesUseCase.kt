/*
 * Sends a batch of messages through MessagesRepository and returns its ApiResult unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class SendMessagesUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * isTypingMessages is nullable but has no default, so callers must pass it, even when the
     * value is null.
     */
    suspend fun sendMessages(messages: List<Message>, isTypingMessages: Boolean?): ApiResult<Unit> {
        return messagesRepository.sendMessages(messages, isTypingMessages)
    }
}
