/*
 * Forwards a sync request for one chat to MessagesRepository and returns its ApiResult unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class ChatSyncUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun syncChat(chatId: String): ApiResult<Unit> {
        return messagesRepository.syncChat(chatId)
    }
}
