/*
 * Loads one conversation by chat ID by delegating to the repository and returning its ApiResult as
 * is.
 */
package conversations

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import result.ApiResult

class ConversationLoader(
    private val conversationsRepository: ConversationsRepository,
) {
    fun load(chatId: String): ApiResult<Unit> {
        return conversationsRepository.loadConversation(chatId)
    }
}
