/*
 * When a message carries a rating and no feedback exists yet, opens the feedback dialog with that
 * rating as an integer.
 */
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil

private suspend fun ChatFragment.showRatingFeedback(message: Message) {
    message.attachment?.rating?.let {
        if (!viewModel.isFeedbackGiven()) {
            LiveChatUtil.showFeedbackDialog(view?.context, fetchChatOrCurrent(), it.toInt())
        }
    }
}
