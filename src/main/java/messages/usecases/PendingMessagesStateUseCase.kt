/*
 * Fetches a function from MessagesRepository that takes a reconnect flag and an optional chat id
 * and returns a Boolean.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class PendingMessagesStateUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun getPendingState(): ApiResult<(isReconnect: Boolean, chatId: String?) -> Boolean> {
        return messagesRepository.getPendingState()
    }
}
