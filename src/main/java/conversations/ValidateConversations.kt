/*
 * Passes a list of conversation IDs to the repository's suspending validation and returns its
 * Boolean ApiResult unchanged.
 */
package conversations

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import result.ApiResult

class ValidateConversations(
    private val conversationsRepository: ConversationsRepository,
) {
    suspend fun validate(ids: List<String>): ApiResult<Boolean> {
        return conversationsRepository.validateConversations(ids)
    }
}
