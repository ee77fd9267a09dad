/*
 * Sends a left message for a chat by passing all five strings, in the same order, to the
 * repository's suspending leaveMessage and returning its ApiResult of LeaveMessageResponse
 * unchanged.
 */
package conversations

import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import result.ApiResult

class LeaveMessage(
    private val conversationsRepository: ConversationsRepository,
) {
    suspend fun send(
        chatId: String,
        acknowledgementKey: String,
        departmentId: String,
        message: String,
        pageTitle: String
    ): ApiResult<LeaveMessageResponse> {
        return conversationsRepository.leaveMessage(chatId, acknowledgementKey, departmentId, message, pageTitle)
    }
}
