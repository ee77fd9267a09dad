// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.messages.domain.entities

/** Whether a shared file is an attachment or a recorded voice note. */
enum class UploadFileType { Attachment, VoiceNote }

/** Upload or download progress (percent) of one message of a chat. */
data class MessageProgress(val chatId: String, val messageId: String, val progress: Int?)

/** What one message sync brought: the messages and whether older ones remain on the server. */
data class MessageSyncData(val messages: List<Message> = emptyList(), val hasMoreMessages: Boolean = false)
