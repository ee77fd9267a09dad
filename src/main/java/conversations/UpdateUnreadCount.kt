/*
 * Updates a chat's unread count through the repository from a coroutine; a null count is forwarded
 * as is rather than defaulted.
 */
package conversations

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import result.ApiResult

class UpdateUnreadCount(
    private val conversationsRepository: ConversationsRepository,
) {
    suspend fun update(
        chatId: String,
        unreadCount: Int?
    ): ApiResult<Unit> = conversationsRepository.updateUnreadCount(chatId, unreadCount)
}
