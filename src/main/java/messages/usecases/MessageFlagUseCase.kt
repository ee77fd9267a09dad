/*
 * Forwards a read mark for one message to MessagesRepository.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository

internal class MessageFlagUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * status defaults to null, and the return type is inferred from the repository method.
     */
    suspend fun markMessageRead(chatId: String, messageId: String, status: Boolean? = null) =
        messagesRepository.markMessageRead(chatId, messageId, status)
}
