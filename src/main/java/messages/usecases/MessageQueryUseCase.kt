/*
 * Forwards message reads to MessagesRepository. It offers a one-shot list of all messages, a
 * lookup of one message by acknowledgement key and chat, and a Flow of all messages.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.Flow
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class MessageQueryUseCase(
    private val messagesRepository: MessagesRepository
) {
    suspend fun getAllMessages(): ApiResult<List<Message>> = messagesRepository.getAllMessages()
    /**
     * The result holds a non-null Message, unlike the nullable lookups elsewhere in this package.
     */
    suspend fun findAcknowledgedMessage(acknowledgementKey: String, chatId: String, searchOnlyWithOperatorMessages: Boolean = false): ApiResult<Message> = messagesRepository.findAcknowledgedMessage(acknowledgementKey, chatId, searchOnlyWithOperatorMessages)
    suspend fun observeMessages(): ApiResult<Flow<List<Message>>> = messagesRepository.observeMessages()
}
