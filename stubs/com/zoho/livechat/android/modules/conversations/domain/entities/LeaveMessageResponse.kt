// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.conversations.domain.entities

/** The answer to a message left while no operator is available. */
data class LeaveMessageResponse(val chatId: String?, val message: String?)
