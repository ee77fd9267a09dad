/*
 * Closes the message reader, showing an optional long toast first; each step swallows its own
 * exceptions, so a failed toast still lets the pop run.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.widget.Toast
import androidx.fragment.app.FragmentManager

// Shows the optional message and pops the reader off the back stack.
class CloseThisScreen(
    private val message: String,
    private val fragment: MessageReaderFragment,
) {
    fun run() {
        if (message.isNotEmpty()) {
            try {
                Toast.makeText(fragment.activity, message, Toast.LENGTH_LONG).show()
            } catch (_: Exception) {
            }
        }
        // The inclusive flag also pops the MESSAGES_READER entry itself.
        try {
            fragment.fragmentManager?.popBackStack("MESSAGES_READER", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (_: Exception) {
        }
    }
}
