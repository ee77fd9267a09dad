/*
 * Passes a chat move from previousChatId to chatId to MessagesRepository and returns its ApiResult
 * unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class ChatMigrationUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * wmsChatId is optional and is forwarded as null when omitted.
     */
    suspend fun migrateChat(previousChatId: String, chatId: String, wmsChatId: String? = null): ApiResult<Unit> {
        return messagesRepository.migrateChat(previousChatId, chatId, wmsChatId)
    }
}
