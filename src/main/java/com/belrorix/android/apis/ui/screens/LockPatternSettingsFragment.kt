/*
 * Shows a settings screen with two buttons: one changes the lock pattern, but only after the
 * server verifies the user's password, and the other locks the app at once. Changing the pattern
 * runs PasswordProcedure on an IO coroutine. It shows a password dialog on the main thread, reads
 * the dialog's result through a FuturePromise, and posts the password for verification. On success
 * it pushes a LockPatternFragment in setup mode, whose events come back through
 * PatternEventListener. Repeated wrong passwords or certain auth error codes end in an alert and a
 * logout, and bindButtons is re-run after locking or pattern events so the lock-now button follows
 * the model.
 */
package com.belrorix.android.apis.ui.screens

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.datastructs.AuthRetcode
import com.belrorix.android.apis.model.lockpattern.LockPatternModel
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.threading.FuturePromise
import com.belrorix.android.apis.utils.threading.JobManager
import json.JsonObjectBuilder
import json.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.widgets.AlertDialogPromise
import java.lang.ref.WeakReference

class LockPatternSettingsFragment : CustomArgsFragment() {
    //
    // Members
    //

    private val modelHolder: LockPatternModel by lazy {
        createModel()
    }

    /**
     * Cached button views; null means the button has not yet been looked up and wired for the
     * current view hierarchy.
     */
    private var changePassButton: View? = null
    private var lockNowButton: View? = null

    // Strong reference; the pattern screen only holds the listener weakly
    private var patternListener: FragmentEventListener? = null

    //
    // Interface
    //

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.lock_pattern_settings_layout, container, false)
        // Clearing both references makes bindButtons look up and wire the buttons in this freshly
        // inflated view, instead of keeping buttons from an earlier view that no longer has
        // listeners on screen.
        changePassButton = null
        lockNowButton = null
        bindButtons(view)
        return view
    }

    //
    // Implementation
    //
    private fun getModel(): LockPatternModel {
        return modelHolder
    }

    /**
     * Returns the promise at once; the setup fragment is created and added later on the main
     * thread, and PatternEventListener settles the promise with the pattern hash or a rejection.
     */
    private fun launchPasswordModificationDialogue(): FuturePromise<String> {
        val c: FuturePromise<String> = FuturePromise.create()

        lifecycleScope.launch(Dispatchers.Main) {
            val fragment = LockPatternFragment().withSetupMode(true)
            val listener = PatternEventListener(c)
            patternListener = listener
            fragment.setCustomArgs(
                    "LOCK_PATTERNS_SCREEN", WeakReference<FragmentEventListener>(listener)
            )

            // When fragmentManager is null no transaction is made, so the setup screen never
            // appears and the promise is not settled here.
            fragmentManager
                    ?.beginTransaction()
                    ?.add(
                            R.id.mainContentContainer, fragment, "LOCK_PATTERNS_SCREEN"
                    )
                    ?.addToBackStack("LOCK_PATTERNS_SCREEN")
                    ?.commit()
        } // launch

        return c
    }

    private fun createModel(): LockPatternModel {
        return LockPatternModel.getInstance()
    }

    /**
     * Each button is found and given its listener only while its cached reference is null, but the
     * lock-now enabled state is refreshed on every call from model.canBeLocked; a null view, as
     * after the view is destroyed, changes nothing.
     */
    private fun bindButtons(view: View?) {
        if (view == null) {
            return
        }

        if (changePassButton == null) {
            changePassButton = view.findViewById(R.id.settingsLockPattern)
            changePassButton?.setOnClickListener(OnChangePass())
        }

        if (lockNowButton == null) {
            lockNowButton = view.findViewById(R.id.settingsLockPatternLockNow)
            lockNowButton?.setOnClickListener(LockNowClickListener())
        }

        lockNowButton?.run {
            val model = getModel()
            val context = view.context ?: return@run
            isEnabled = model.canBeLocked(context)
        }
    }

    /**
     * Returns a promise that the dialog settles: OK resolves it with the typed text, while Cancel
     * and dismissal reject it with an empty reason.
     */
    private fun showPasswordDialogue(context: Context): FuturePromise<String> {
        val c: FuturePromise<String> = FuturePromise.create()

        lifecycleScope.launch(Dispatchers.Main) {
            val c_ = PasswordDialogListener(c)

            val dialog =
                    ViewHooks.setTitleOnDialog(AlertDialog.Builder(context), R.string.passwordVerification)
                            .setView(R.layout.password_prompt_dialogue)
                            .let {
                                ViewHooks.setPositiveButtonDialog(
                                        it, android.R.string.ok, c_
                                )
                            }
                            .let {
                                ViewHooks.setNegativeButtonDialog(
                                        it, android.R.string.cancel, PromiseCancelListener(c)
                                )
                            }
                            .setOnDismissListener(PromiseCancelListener(c))
                            .create()

            // The OK listener needs the created dialog to find the EditText, because that field
            // only exists inside the dialog's inflated layout.
            c_.setDialog(dialog)
            dialog.show()
        } // launch

        return c
    }

    /**
     * Posts to the main thread because PasswordProcedure calls this from an IO coroutine, where
     * views must not be touched.
     */
    private fun setLoadingAsync(loading: Boolean) {
        JobManager.runMain {
            applyLoadingState(loading)
        }
    }

    /**
     * Does nothing when the view is gone or the fragment is not visible; true shows the spinner
     * and disables both buttons, false hides it and enables them.
     */
    private fun applyLoadingState(z: Boolean) {
        val view = view ?: return

        if (!isVisible) {
            return
        }
        view.findViewById<View>(R.id.settingsLockPatternSpinner)
                .setVisibility(if (z) View.VISIBLE else View.GONE)
        changePassButton?.setEnabled(!z)
        lockNowButton?.setEnabled(!z)
    }

    /**
     * One listener serves both the Cancel button and dismissal, so either way the waiting
     * procedure sees a rejection.
     */
    private inner class PromiseCancelListener(private val promise: FuturePromise<String>) :
            DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            promise.reject("")
        }

        override fun onDismiss(dialog: DialogInterface) {
            promise.reject("")
        }
    }

    private inner class PasswordDialogListener(private val promise: FuturePromise<String>) :
            DialogInterface.OnClickListener {

        private var dialog: AlertDialog? = null

        fun setDialog(d: AlertDialog) {
            dialog = d
        }

        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            val text =
                    dialog?.findViewById<EditText>(R.id.passwordPromptDialogueEditText)
            val s = text?.text.toString()
            promise.resolve(s)
        }
    }

    /**
     * Checks canBeLocked again at click time, locks, then rebinds so the button's enabled state
     * reflects the new model state.
     */
    private inner class LockNowClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val model = getModel()
            val context = v.context!!
            if (!model.canBeLocked(context)) {
                return
            }

            getModel().lockNow(context)
            bindButtons(view)
        }
    }

    private inner class PatternEventListener(private val promise: FuturePromise<String>) :
            FragmentEventListener {
        /**
         * Without an activity the event is ignored entirely, so neither the promise nor the stored
         * key changes.
         */
        override fun onFragmentEvent(fragment: Fragment, type: String, arguments: Bundle?) {
            val activity = this@LockPatternSettingsFragment.activity ?: return
            var pattern: String? = null
            // A finished event without a CorrectPatternHash returns early, skipping both the save
            // and the rebind.
            if (type == "OnPatternFinished" && arguments != null) {
                pattern =
                        arguments.getString("CorrectPatternHash")
                                ?: return

                promise.resolve(pattern)
            }

            // Cancellation rejects the promise; event types other than these two only trigger the
            // rebind below.
            if (type == "OnPatternCancelled") promise.reject("")

            // A blank hash still resolves the promise but is never stored as the lock pattern key.
            if (pattern != null && !pattern.isBlank()) {
                getModel().setLockPatternKey(activity, pattern)
            }

            bindButtons(view)
        }
    }

    private inner class OnChangePass : View.OnClickListener {
        override fun onClick(v: View) {
            // Runs on IO because the procedure waits on dialog promises and makes a network
            // request in sequence.
            lifecycleScope.launch(Dispatchers.IO) {
                val context = v.context
                PasswordProcedure(context).run()
            }
        }
    }

    inner class PasswordProcedure(private val context: Context) : Runnable {
        private fun showToast(r: Int) {
            lifecycleScope.launch(Dispatchers.Main) {
                Toast.makeText(context, r, Toast.LENGTH_SHORT).show()
            }
        }

        override fun run() {
            val activity = this@LockPatternSettingsFragment.activity ?: return

            var retcode: Int = R.string.sent_successfully
            // Three incorrect-password responses are allowed: the first two drop strikes to 2 and
            // 1 and ask again, and the third reaches 0 and ends with the failed-and-logging-out
            // message.
            var strikes: Int = 3

            requestPasswordLoop@ while (true) {
                val promiseFuture = requestPassword(context)

                val password = promiseFuture.get("")
                // If the promise reports cancellation, the procedure ends with no message and no
                // logout.
                if (promiseFuture.isCancelled()) return

                // A blank entry is rejected locally with a toast and asked for again without using
                // a strike or calling the server.
                if (password.isBlank()) {
                    showToast(R.string.error_invalid_password)
                    continue@requestPasswordLoop
                } // if

                // The spinner covers only the verification request and is hidden again before the
                // result is acted on.
                setLoadingAsync(true)

                val (isValid, errorParser) = requestValidatePassword(password)

                setLoadingAsync(false)

                // On success the setup screen is pushed and the procedure ends; the returned
                // promise is not awaited here.
                if (isValid) {
                    launchPasswordModificationDialogue()
                    return
                }

                // Without an error description the password is asked for again
                if (errorParser == null) continue@requestPasswordLoop

                // LoginErrorType defaults to AllOk's value, and any code not listed keeps retcode
                // at sent_successfully, so the loop breaks with no alert and no logout.
                retcode =
                        when (AuthRetcode.valueOf(
                                errorParser.getInt("LoginErrorType", AuthRetcode.AllOk.value)
                        )) {
                            AuthRetcode.UserNotApproved -> R.string.lockPatternUserAuthenticationIssueLoggingOut
                            AuthRetcode.InvalidUserNameOrPassword -> {
                                strikes--
                                showToast(R.string.error_incorrect_password)
                                if (strikes > 0) continue@requestPasswordLoop
                                R.string.lockPatternSettingsFailedLoggingOut
                            }
                            AuthRetcode.PasswordExpired -> R.string.lockPatternSettingPasswordExpired
                            AuthRetcode.UserLockedOut -> R.string.lockPatternUserAuthenticationIssueLoggingOut
                            AuthRetcode.UserNotAuthorized -> R.string.lockPatternUserAuthenticationIssueLoggingOut
                            else -> retcode
                        }

                break
            } // while

            // Every code other than success shows its message in an alert and then logs the user
            // out with the given reason.
            if (retcode != R.string.sent_successfully) {
                AlertDialogPromise(context, retcode).show()
                LifeCycleShell.getInstance().logout(activity, false, "Lock pattern failed")
            }
        } // run

        private fun requestPassword(context: Context): FuturePromise<String> {
            return showPasswordDialogue(context)
        }

        /**
         * Posts the password as a JSON body; a failed request returns (false, null), which the
         * loop treats as a reason to ask again.
         */
        private fun requestValidatePassword(password: String?): Pair<Boolean, JsonParser?> {
            val body = JsonObjectBuilder().putStringOptional("Password", password)
            val uri = UriComposer().appendPath("user/verifyPassword/json/#org/#org")
            val http = HttpTransceiver()
            val requestResult = http.post(uri.toString(), body.toString(), null, null)

            return if (requestResult.isSuccess) {
                val jsonResult = JsonParser(requestResult.data)
                // Valid only when the response's Error flag is false; otherwise the same Error
                // key is read as the object holding LoginErrorType.
                Pair(!jsonResult.getBoolean("Error", true), jsonResult.getParser("Error"))
            } else {
                Pair(false, null)
            }
        } // requestValidatePassword
    } // PasswordProcedure
}
