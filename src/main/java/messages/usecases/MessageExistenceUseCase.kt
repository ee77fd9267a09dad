/*
 * Asks MessagesRepository whether a chat already holds a message with the given clientMessageId
 * and returns the ApiResult<Boolean> unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class MessageExistenceUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun existsMessage(chatId: String, clientMessageId: String): ApiResult<Boolean> {
        return messagesRepository.existsMessage(chatId, clientMessageId)
    }
}
