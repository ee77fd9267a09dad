package messages.usecases

import repository.MessagesRepository2
import result.ApiResult

internal class ChatMigrationUseCase(
    private val messagesRepository: MessagesRepository2
) {
    /**
     * wmsChatId is optional, but both required ids are Strings, so swapping them would go
     * unnoticed.
     */
    suspend fun migrateChat(previousChatId: String, chatId: String, wmsChatId: String? = null): ApiResult<Unit> {
        return messagesRepository.migrateChat(previousChatId, chatId, wmsChatId)
    }
}
