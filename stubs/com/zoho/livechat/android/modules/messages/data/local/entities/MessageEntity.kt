// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.messages.data.local.entities

/** A chat message as the SDK stores it: nested values as JSON text. */
data class MessageEntity(
    val acknowledgementKey: String?,
    val conversationId: String?,
    val chatId: String?,
    val rChatId: String?,
    val sequenceId: Long?,
    val messageType: String,
    val status: Int,
    val id: String?,
    val uniqueID: String?,
    val infoMessageJson: String?,
    val sender: String?,
    val displayName: String?,
    val attachmentJson: String?,
    val metaJson: String?,
    val respondedMessageJson: String?,
    val isBot: Boolean?,
    val isRead: Boolean?,
    val isTyping: Boolean?,
    val extrasJson: String?,
    val times: Time,
) {
    data class Time(val serverTime: Long?, val clientTime: Long?, val previousMessageTime: Long?)
}
