/*
 * Starts a conversation from a coroutine by delegating to the repository.
 */
package conversations

import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import result.ApiResult

class StartConversation(
    private val conversationsRepository: ConversationsRepository,
) {
    suspend fun start(
        acknowledgementKey: String,
        departmentId: String,
        isTriggeredChat: Boolean,
        isBot: Boolean,
        attenderEmail: String,
        attenderId: String,
        pageTitle: String,
    ): ApiResult<Unit> {
        // The repository takes pageTitle before attenderEmail and attenderId, so the arguments are
        // reordered here rather than passed in declaration order.
        return conversationsRepository.startConversation(acknowledgementKey, departmentId, isTriggeredChat, isBot, pageTitle, attenderEmail, attenderId)
    }
}
