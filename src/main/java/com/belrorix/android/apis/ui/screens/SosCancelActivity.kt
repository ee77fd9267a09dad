/*
 * Shows a password prompt for cancelling an SOS and hands the entered text back to the caller as
 * an activity result. onCreate sets RESULT_CANCELED first, so closing the screen or backing out
 * reports cancellation. OK, or the keyboard's go or enter action, replaces that result with
 * RESULT_PASSWORD carrying the text under Password and then finishes. Context wrapping and view
 * creation are routed through ViewHooks.
 */
package com.belrorix.android.apis.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import strings.getLocalizedString

class SosCancelActivity : Activity() {
    override fun attachBaseContext(newBase: Context?) {
        // Every context this activity uses goes through ViewHooks.wrapContext first.
        super.attachBaseContext(ViewHooks.wrapContext(newBase))
    }
    override fun onCreateView(name: String?, context: Context, attrs: AttributeSet?): View? {
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.sos_cancel_dialogue)
        findViewById<TextView>(R.id.panicStateCancelDialogueHeader).text = getLocalizedString(R.string.cancelSos)
        val editText = findViewById<EditText>(R.id.panicStateCancelSosPassword)
        editText.hint = getLocalizedString(R.string.enterPassword)
        editText.setOnEditorActionListener(SubmitListener())
        val sosDialogueCancelButton = findViewById<Button>(R.id.panicStateCancelDialogueClose)
        sosDialogueCancelButton.setOnClickListener(CloseListener())
        sosDialogueCancelButton.text = getLocalizedString(R.string.close)
        val okButton = findViewById<Button>(R.id.panicStateCancelDialogueOk)
        okButton.text = getLocalizedString(R.string.ok)
        okButton.setOnClickListener(SubmitListener())
        // This stays the result until a submit replaces it, so Close and back both leave it in
        // place.
        setResult(RESULT_CANCELED)
    }

    /**
     * The password is returned exactly as typed, including an empty string; no check happens here.
     */
    private fun returnPassword() {
        val password = findViewById<EditText>(R.id.panicStateCancelSosPassword).text.toString()
        val intent = Intent()
        intent.putExtra("Password", password)
        setResult(RESULT_PASSWORD, intent)
        finish()
    }

    companion object {
        // Result code carrying the entered password back to the caller
        const val RESULT_PASSWORD = 10
    }

    /**
     * One class serves both the OK button and the keyboard action, so both paths end in
     * returnPassword.
     */
    private inner class SubmitListener : View.OnClickListener, TextView.OnEditorActionListener {
        override fun onClick(v: View) {
            returnPassword()
        }

        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // IME_NULL is reported for an enter key and IME_ACTION_GO for the go key; any other
            // action returns false so the default editor handling runs.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO) {
                returnPassword()
                return true
            }
            return false
        }
    }

    private inner class CloseListener : View.OnClickListener {
        override fun onClick(v: View) {
            finish()
        }
    }

}
