/*
 * Acts on the HttpRetcode from SendClickHandler on the main thread: success closes the reader with
 * a sent message, and failure shows a long toast and leaves the screen open.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.content.Context
import android.view.View
import android.widget.Toast
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.transport.HttpRetcode
import strings.ResourceStrings

// Handles the result of sending a reply: closes the screen on success, otherwise reports the failure.
class SendResultHandler(
    private val retcode: HttpRetcode,
    private val fragment: MessageReaderFragment,
    private val context: Context,
    private val view: View,
) {
    fun run() {
        if (retcode.isSuccess) {
            fragment.closeScreen(ResourceStrings.getString(fragment, R.string.sent_successfully))
        } else {
            Toast.makeText(
                context,
                R.string.failed_to_send_reply,
                Toast.LENGTH_LONG,
            ).show()
            val exception = retcode.exception
        }
        // Both paths re-enable the clicked view and clear the fragment's busy state, including on
        // success after closeScreen.
        view.isEnabled = true
        fragment.busy(false)
    }
}
