/*
 * Forwards an update of a whole Message to MessagesRepository and returns its ApiResult unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class UpdateMessageUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun updateMessage(message: Message): ApiResult<Unit> {
        return messagesRepository.updateMessage(message)
    }
}
