/*
 * Answers two questions through MessagesRepository: which chat an acknowledgement key maps to, and
 * whether a chat has messages of a given type.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class MessageStateUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * A successful result may still carry a null chat id when no chat is returned for the key.
     */
    suspend fun getAcknowledgedChatId(acknowledgementKey: String): ApiResult<String?> = messagesRepository.getAcknowledgedChatId(acknowledgementKey)
    suspend fun hasMessagesOfType(chatId: String, messageType: Message.Type): ApiResult<Boolean> = messagesRepository.hasMessagesOfType(chatId, messageType)
}
