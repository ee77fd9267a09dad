/*
 * Exposes a chat's list of message progress from MessagesRepository as a Flow wrapped in
 * ApiResult.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import kotlinx.coroutines.flow.Flow
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class MessageProgressUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * This call does not suspend because it only hands back the Flow; new progress values come
     * through that Flow.
     */
    fun observeMessageProgress(chatId: String): ApiResult<Flow<List<MessageProgress>>> {
        return messagesRepository.observeMessageProgress(chatId)
    }
}
