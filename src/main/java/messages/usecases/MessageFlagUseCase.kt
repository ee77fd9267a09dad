package messages.usecases

import repository.MessagesRepository2

internal class MessageFlagUseCase(
    private val messagesRepository: MessagesRepository2
) {
    /**
     * status defaults to null and is forwarded unchanged.
     */
    suspend fun markMessageRead(chatId: String, messageId: String, status: Boolean? = null) =
        messagesRepository.markMessageRead(chatId, messageId, status)
}
