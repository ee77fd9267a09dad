/*
 * Looks up the chat on the IO dispatcher, first by conversation id and then by chat id. If neither
 * lookup finds one, it hides the keyboard and shows a dialog whose button or dismissal finishes
 * the activity.
 */
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.showUnavailableDialogIfNoChat() {
    val chat = withContext(Dispatchers.IO) {
        LiveChatUtil.getChatFromConvID(convId) ?: LiveChatUtil.getChat(chatId)
    }
    if (chat != null) {
        return
    }

    view?.let { LiveChatUtil.hideKeyboard(it) }
    showDialog(
        getString(R.string.mobilisten_conversation_unavailable),
        getString(R.string.mobilisten_common_okay),
        { _, _ -> activity?.finish() },
        { activity?.finish() }
    )
}
