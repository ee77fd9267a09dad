/*
 * Asks CursorUtility to sync the fragment's current chat conversation.
 */
package com.zoho.livechat.android.modules.messages.ui

import com.zoho.livechat.android.provider.CursorUtility

internal fun validateAndSendMessage(fragment: ChatFragment) {
  CursorUtility.syncConversation(fragment.chat)
}
