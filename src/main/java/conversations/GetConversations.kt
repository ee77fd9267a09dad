/*
 * Requests the conversation list from the repository and returns its ApiResult without any
 * processing here.
 */
package conversations

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import result.ApiResult

class GetConversations(
    private val conversationsRepository: ConversationsRepository,
) {
    fun get(): ApiResult<Unit> {
        return conversationsRepository.getConversations()
    }
}
