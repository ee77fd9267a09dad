/*
 * Maps string keys to chat marker statuses, each pairing a message state with an optional change
 * date.
 */
package com.pelberen.sdk.models.chat

import java.util.Date

class ChatMarkerStatuses {
    class ChatMarkerStatus(
            val dateOfChange: Date? = null,
            val state: ChatConversationMessageState
    ) {

    }

    var groupChatMarkerStatus = HashMap<String, ChatMarkerStatus>()

    var stringReadFrom: String? = null
}
