/*
 * Forwards a request to clear one chat's messages to MessagesRepository and returns its ApiResult
 * unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class ClearChatMessagesUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun clearChat(chatId: String): ApiResult<Unit> {
        return messagesRepository.clearChat(chatId)
    }
}
