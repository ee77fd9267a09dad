/*
 * Returns the stored chat for chatId, falling back to the fragment's chat on null.
 */
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatFragment.fetchChatOrCurrent(): SalesIQChat? =
    LiveChatUtil.getChat(chatId) ?: chat
