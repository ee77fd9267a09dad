/*
 * Forwards an update of one message's extras to MessagesRepository.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

internal class MessageExtrasUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * No return type is declared, so it is inferred from the repository method and changes with
     * it.
     */
    suspend fun updateMessageExtras(chatId: String, messageId: String, extras: Message.Extras) =
        messagesRepository.updateMessageExtras(chatId, messageId, extras)
}
