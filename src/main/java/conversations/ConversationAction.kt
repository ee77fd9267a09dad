/*
 * Use case that forwards a chat ID and conversation ID to the repository's conversation action and
 * returns its ApiResult unchanged.
 */
package conversations

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import result.ApiResult

class ConversationAction(
    private val conversationsRepository: ConversationsRepository,
) {
    suspend operator fun invoke(
        chatId: String,
        conversationId: String
    ): ApiResult<Unit> {
        return conversationsRepository.performConversationAction(chatId, conversationId)
    }
}
