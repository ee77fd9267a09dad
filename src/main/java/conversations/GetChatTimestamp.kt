/*
 * Fetches a chat's timestamp as a Long by delegating to the repository and passing its ApiResult
 * straight through.
 */
package conversations

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import result.ApiResult

class GetChatTimestamp(
    private val conversationsRepository: ConversationsRepository,
) {
    fun get(chatId: String): ApiResult<Long> {
        return conversationsRepository.getChatTimestamp(chatId)
    }
}
