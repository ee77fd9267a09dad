/*
 * Forwards acknowledgement-key message lookups to MessagesRepository unchanged and returns its
 * ApiResult as is.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.Flow
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class AcknowledgedMessagesUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun getAcknowledgedMessages(acknowledgementKey: String, chatId: String): ApiResult<List<Message>> = messagesRepository.getAcknowledgedMessages(acknowledgementKey, chatId)
    /**
     * Unlike its siblings this is not suspend and accepts a null key; updates arrive through the
     * returned Flow.
     */
    fun observeAcknowledgedMessages(acknowledgementKey: String?, chatId: String): ApiResult<Flow<List<Message>>> = messagesRepository.observeAcknowledgedMessages(acknowledgementKey, chatId)
    /**
     * This is a suspend call, though it also returns a Flow to collect.
     */
    suspend fun observeMessagesByType(acknowledgementKey: String, chatId: String, type: Message.Type): ApiResult<Flow<List<Message>>> = messagesRepository.observeMessagesByType(acknowledgementKey, chatId, type)
}
