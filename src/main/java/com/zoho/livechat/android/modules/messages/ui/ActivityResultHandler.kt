/*
 * Handles a file picked through an activity result. It reads the URI's MIME type and name, then
 * checks the file's size. It either uploads the file on the main thread or shows a dismissable
 * dialog that clears the input.
 */
package com.zoho.livechat.android.modules.messages.ui

import android.content.Intent
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.ActivityResultHandler(intent: Intent?) {
    val uri = intent?.data
    val mimeType = MobilistenUtil.Files.getMimeType(uri)
    val name = ImageUtils.getFileNameFromUri(uri)
    try {
        val size = uri?.let { getAttachmentSize(it) } ?: 0L
        // A size of zero, a null URI, or a size of 50,000,000 bytes or more goes to the dialog;
        // for example, 60,000,000 is rejected.
        if (size > 0L && size < 50000000L) {
            val pfd = openAttachmentStream(uri)
            withContext(Dispatchers.Main) {
                uploadAttachment(name, mimeType, pfd, uri?.let { getAttachmentSize(it) } ?: 0L)
            }
        } else {
            withContext(Dispatchers.Main) {
                showDismissDialog { dialog, _ ->
                    dialog?.dismiss()
                    clearInput()
                }
            }
        }
    } catch (e: Exception) {
        LiveChatUtil.log(e)
    }
}
