/*
 * Forwards removal of one message, identified by conversation id and messageUId, to
 * MessagesRepository and returns its ApiResult unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class MessageRemovalUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun removeMessage(conversationId: String, messageUId: String): ApiResult<Unit> {
        return messagesRepository.removeMessage(conversationId, messageUId)
    }
}
