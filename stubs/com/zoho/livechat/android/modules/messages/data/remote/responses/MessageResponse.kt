// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.messages.data.remote.responses

/** A chat message as the server sends it. */
data class MessageResponse(
    val id: String? = null,
    val sender: String? = null,
    val message: Message? = null,
    val time: Long? = null,
) {
    data class Message(
        val message: String? = null,
        val comment: String? = null,
        val messageStringResourceId: Int? = null,
    )
}
