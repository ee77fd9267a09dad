/*
 * After each edit, re-runs the fragment's validator to enable or disable Send, treating null text
 * as empty. It also clears any status message, so an earlier verifier error disappears once the
 * user types again.
 */
package com.belrorix.android.apis.ui.screens.authentication

import android.text.Editable
import android.text.TextWatcher

class OtpTextWatcher<T>(
    private val viewHolder: OtpFragment.ViewHolder,
    private val fragment: OtpFragment<T>
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        viewHolder.sendButton1.isEnabled = fragment.getValidator().invoke(s?.toString() ?: "")
        if (fragment.holder.messagesBox1.text.isNotEmpty()) {
            fragment.holder.messagesBox1.text = ""
        }
    }
}
