/*
 * Wraps closing the email transcript dialog as a no-argument callable: it hides the keyboard for
 * the text field, then dismisses the dialog.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.utils.LiveChatUtil

private class EmailTranscriptDismissAction(
    private val text: EditText,
    private val dialog: AlertDialog,
) : () -> Unit {
    override fun invoke() {
        LiveChatUtil.hideKeyboard(text)
        dialog.dismiss()
    }
}
