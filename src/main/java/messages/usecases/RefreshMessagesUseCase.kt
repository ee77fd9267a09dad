/*
 * Triggers a refresh in MessagesRepository and returns its ApiResult unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class RefreshMessagesUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun refresh(): ApiResult<Unit> {
        return messagesRepository.refresh()
    }
}
