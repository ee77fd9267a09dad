/*
 * Suspending wrapper returning LiveChatUtil's chat for a conversation id, possibly null.
 */
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ReceiveConvIdLookup3(convId: String?): SalesIQChat? =
    LiveChatUtil.getChatFromConvID(convId)
