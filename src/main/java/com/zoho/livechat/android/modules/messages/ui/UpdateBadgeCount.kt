/*
 * Reads the badge count on the IO dispatcher, then passes it to the badge listener on the caller's
 * dispatcher.
 */
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateBadgeCount() {
    val count = withContext(Dispatchers.IO) {
        ZohoLiveChat.Badge.getCount()
    }
    LiveChatUtil.updateBadgeListener(count)
}
