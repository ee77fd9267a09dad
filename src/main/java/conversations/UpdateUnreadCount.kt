package conversations

import repository.ConversationsRepository
import result.ApiResult

class UpdateUnreadCount(
    private val conversationsRepository: ConversationsRepository,
) {
    /**
     * A null unreadCount is passed through to the repository unchanged.
     */
    suspend fun update(
        chatId: String,
        unreadCount: Int?
    ): ApiResult<Unit> = conversationsRepository.updateUnreadCount(chatId, unreadCount)
}
