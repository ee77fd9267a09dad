/*
 * Suspending wrapper returning LiveChatUtil's chat for the given id, possibly null.
 */
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ReceiveChatLookup5(id: String?): SalesIQChat? =
    LiveChatUtil.getChat(id)
