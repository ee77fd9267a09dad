// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.conversations.data.local

/** A bot-triggered chat that waits to be shown. */
data class WaitingChatDetails(val botId: String?, val botName: String?, val isIntelligentTrigger: Boolean)
