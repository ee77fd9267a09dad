// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.provider

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.concurrent.thread

/** Writes chats to the SDK's chat store. */
object CursorUtility {
    /** Stores the chat as it is now. */
    fun syncConversation(chat: SalesIQChat?) {
        chat?.let { LiveChatUtil.saveChat(it) }
    }

    /** Marks the chat's end timer as run out, off the calling thread. */
    @JvmStatic
    fun endChatTimerAsync(chid: String?) {
        thread(name = "endChatTimer") {
            LiveChatUtil.getChat(chid)?.let {
                it.waitingTimerStartTime = 0L
                LiveChatUtil.saveChat(it)
            }
        }
    }
}
