/*
 * Forwards a message sync request with its full parameter set to MessagesRepository and returns
 * the resulting MessageSyncData inside ApiResult unchanged.
 */
package messages.usecases

import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import result.ApiResult

internal class MessageSyncUseCase(
    private val messagesRepository: MessagesRepository
) {
    /**
     * fromTime and toTime default to null and both flags default to false. Arguments are passed by
     * position, so their order must match the repository signature.
     */
    suspend fun syncMessages(
        acknowledgementKey: String,
        conversationId: String,
        chatId: String,
        rChatId: String,
        fromTime: Long? = null,
        toTime: Long? = null,
        isProactiveChat: Boolean = false,
        isInitialCall: Boolean = false
    ): ApiResult<MessageSyncData> {
        return messagesRepository.syncMessages(
            acknowledgementKey,
            conversationId,
            chatId,
            rChatId,
            fromTime,
            toTime,
            isProactiveChat,
            isInitialCall
        )
    }
}
