/*
 * Passes a chat ID and a Long time to the repository's markLastSeen and returns its ApiResult
 * unchanged.
 */
package conversations

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import result.ApiResult

class MarkLastSeen(
    private val conversationsRepository: ConversationsRepository,
) {
    fun mark(
        chatId: String,
        time: Long
    ): ApiResult<Unit> {
        return conversationsRepository.markLastSeen(chatId, time)
    }
}
