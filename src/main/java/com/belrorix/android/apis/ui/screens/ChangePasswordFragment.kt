/*
 * Lets the user set a new password, either by giving the current one or, when the arguments carry
 * a recovery token, through recovery without it. onCreateView reads the arguments, stores each
 * password EditText with its visibility button in fieldViews, and wires the toggles, the focus
 * listeners and the submit button. On submit, OnPassChangeListener checks for blank and mismatched
 * fields and tests the new password against a strength policy. It then calls Authentication on the
 * IO dispatcher and returns to the main dispatcher to show the outcome. The outcome goes to
 * callInteractionListener as a status string plus a bundle, and on success the back stack is
 * popped.
 */
package com.belrorix.android.apis.ui.screens

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.lifecycle.lifecycleScope
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.authentication.Authentication
import com.belrorix.android.apis.model.authentication.ChangePasswordResult
import com.belrorix.android.apis.model.authentication.PasswordUtils
import app.ui.widgets.AlertDialogPromise
import ui.units.ActivityHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChangePasswordFragment : CustomArgsFragment() {
    /**
     * Set from the arguments. When true, the new password is tested with the STRONG policy instead
     * of the one returned by PasswordUtils.policyStrength().
     */
    private var passwordResetExpired = false
    /**
     * True only when the arguments carry a non-empty recovery token. It hides the current-password
     * views, relaxes the blank-field check at submit and selects changeForgottenPassword over
     * changePassword.
     */
    private var recoveryMode = false

    // map of the edit text and visibility icon buttons
    private val fieldViews = HashMap<Int, Pair<EditText, ImageButton>>()
    /**
     * Passed to changeForgottenPassword in recovery mode and unused otherwise.
     */
    private var recoveryToken = ""

    /**
     * Attached to the new and verify fields, so the match colour is rechecked whenever either
     * field gains or loses focus rather than on each keystroke.
     */
    private inner class FocusChangeListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            updatePasswordMatchColor()
        }
    }

    /**
     * Sets the icon and the input type together, so the icon shows the action the next tap
     * performs: visibility-off while the text is shown, visibility while it is masked.
     */
    private fun setPasswordVisible(visible: Boolean, editText: EditText, button: ImageButton) {
        button.setImageResource(if (visible) R.drawable.ic_visibility_off_black_24dp else R.drawable.ic_visibility_black_24dp)
        // The visible variation never equals the masked value that the toggle compares against.
        editText.inputType =
            if (visible) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.change_password_layout, container, false)

        // Cleared first so that, when there are no arguments, the token is empty rather than left
        // over from an earlier view.
        recoveryToken = ""
        arguments?.let {
            passwordResetExpired = it.getBoolean(PasswordResetExpired, false)
            recoveryToken = it.getString(PasswordRecoveryToken, "")
            recoveryMode = recoveryToken.isNotEmpty()
        }

        // Keys are the EditText ids, so later lookups use the same R.id values, and each Pair
        // holds a field with its own visibility button.
        fieldViews[R.id.changePasswordCurrentPass] = Pair(
            view.findViewById(R.id.changePasswordCurrentPass),
            view.findViewById(R.id.oldPasswordVisibilityIcon)
        )
        fieldViews[R.id.changePasswordNewPass] = Pair(
            view.findViewById(R.id.changePasswordNewPass),
            view.findViewById(R.id.newPasswordVisibilityIcon)
        )
        fieldViews[R.id.changePasswordVerifyPass] = Pair(
            view.findViewById(R.id.changePasswordVerifyPass),
            view.findViewById(R.id.verifyPasswordVisibilityIcon)
        )

        val newPassword = fieldViews[R.id.changePasswordNewPass]?.first
        val verifyNewPassword = fieldViews[R.id.changePasswordVerifyPass]?.first

        // Hiding both views leaves the current-password text empty, which the blank check at
        // submit accepts only in recovery mode.
        if (recoveryMode) {
            // hide old current pass
            fieldViews[R.id.changePasswordCurrentPass]?.let {
                it.first.visibility = View.GONE
                it.second.visibility = View.GONE
            }
        }

        newPassword?.onFocusChangeListener = FocusChangeListener()
        verifyNewPassword?.onFocusChangeListener = FocusChangeListener()

        // Every field starts masked. Destructuring the android.util.Pair relies on the androidx
        // component1/component2 imports.
        fieldViews.entries.forEach { (_, pair) ->
            val (view, button) = pair
            setPasswordVisible(false, view, button)
            button.setOnClickListener {
                // a field still showing a masked password is switched to visible
                val isVisible = pair.first.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                // A masked field gives isVisible = true and becomes visible; a visible field gives
                // false and is masked again.
                setPasswordVisible(isVisible, pair.first, pair.second)
            }
        }

        val changePassButton = view.findViewById<View>(R.id.changePasswordButton)
        changePassButton.setOnClickListener(OnPassChangeListener())

        return view
    }

    override fun onResume() {
        super.onResume()
        // Hides the soft keyboard each time the screen resumes.
        ActivityHelper.hideKeyboard(activity)
    }

    /**
     * Recolours only when both fields have text: equal texts turn the verify field black and
     * different texts turn it red. If either field is empty, the previous colour stays.
     */
    private fun updatePasswordMatchColor() {
        val verify = fieldViews[R.id.changePasswordVerifyPass]?.first
        val verifyText = verify?.text?.toString() ?: ""
        val newText = fieldViews[R.id.changePasswordNewPass]?.first?.text?.toString() ?: ""
        if (newText.isNotEmpty() && verifyText.isNotEmpty()) {
            verifyText.let {
                val color = if (newText == verifyText) Color.BLACK else Color.RED
                verify?.setTextColor(color)
            }
        }
    }

    private inner class OnPassChangeListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Once the fragment is detached and activity is null, the click does nothing.
            val activity = activity
            if (activity != null) {
                // get passwords fields content
                val newPasswordVerify =
                    fieldViews[R.id.changePasswordVerifyPass]?.first?.text?.toString() ?: ""
                val newPassword =
                    fieldViews[R.id.changePasswordNewPass]?.first?.text?.toString() ?: ""
                val oldPassword =
                    fieldViews[R.id.changePasswordCurrentPass]?.first?.text?.toString() ?: ""

                // Rejects any blank field, except that in recovery mode the current password may
                // be blank. For example, in recovery mode with new and verify filled and the
                // current field empty, the check passes; in normal mode the same input shows
                // allFieldsAreMandatory.
                if (listOf(
                        newPasswordVerify,
                        newPassword,
                        oldPassword
                    ).any { it.isBlank() } && !(recoveryMode && listOf(
                        newPasswordVerify,
                        newPassword
                    ).none { it.isBlank() })
                ) {
                    AlertDialogPromise(
                        activity,
                        R.string.allFieldsAreMandatory
                    ).show()
                    return
                } else if (newPassword != newPasswordVerify) {
                    // The mismatch is checked only after the required fields are all filled.
                    AlertDialogPromise(
                        activity,
                        R.string.passwordsDontMatch
                    ).show()
                    return
                }

                // An expired reset forces STRONG; otherwise the policy comes from
                // policyStrength(), and its minLength and blackList feed the messages below.
                val passwordStrengthPolicy =
                    if (passwordResetExpired) PasswordUtils.PolicyKind.STRONG else PasswordUtils.policyStrength()
                val passwordUtils = PasswordUtils(passwordStrengthPolicy)
                val strengthCriteria = passwordUtils.passwordStrengthTest(newPassword)
                // Each failed criterion becomes a localized message. Criteria other than these
                // three map to null and are dropped, so they do not block the change.
                val error = strengthCriteria.mapNotNull { criterion ->
                    when (criterion) {
                        PasswordUtils.StrengthCriterion.TOO_SHORT -> ViewHooks.getFormattedText(
                            this@ChangePasswordFragment,
                            R.string.passwordSizeIsAtLeast,
                            passwordUtils.policy.minLength
                        )

                        PasswordUtils.StrengthCriterion.ENTROPY_TEST -> ViewHooks.getText(
                            this@ChangePasswordFragment,
                            R.string.entropyCriterionExclamation
                        )

                        PasswordUtils.StrengthCriterion.BLACK_LIST_TEST -> ViewHooks.getFormattedText(
                            this@ChangePasswordFragment,
                            R.string.passwordCannotBeOneOf,
                            passwordUtils.policy.blackList.joinToString(", ")
                        )

                        else -> null
                    }
                }
                // All failure messages appear in one error dialog, one per line.
                if (error.isNotEmpty()) {
                    AlertDialogPromise(
                        activity,
                        error.joinToString("\n")
                    ).setTitle(R.string.error).show()
                    return
                }

                // The authentication call runs on the IO dispatcher, and the UI work is posted
                // back through a second launch on Main in the same lifecycleScope.
                this@ChangePasswordFragment.lifecycleScope
                    .launch(Dispatchers.IO) {
                        val authentication = Authentication(activity)
                        val changePassResult =
                            if (recoveryMode) {
                                authentication.changeForgottenPassword(
                                    recoveryToken,
                                    newPassword,
                                    newPasswordVerify
                                )
                            } else {
                                authentication.changePassword(oldPassword, newPassword)
                            }
                        this@ChangePasswordFragment.lifecycleScope
                            .launch(Dispatchers.Main) {
                                val resultObject = Bundle()
                                val serverMsg = changePassResult.serverMessage
                                // status takes the value of whichever branch runs: SuccessStatus
                                // or FailureStatus.
                                val status: String =
                                    if (changePassResult.result ==
                                        ChangePasswordResult.Code.SUCCESS
                                    ) {
                                        Toast.makeText(
                                            activity,
                                            R.string.passwordChangedSuccessfully,
                                            Toast.LENGTH_LONG
                                        ).show()

                                        // Leaves this screen after the success toast is shown.
                                        val fm = fragmentManager
                                        fm?.popBackStack()
                                        SuccessStatus
                                    } else {
                                        // A server message takes priority over the result code and
                                        // is also returned in the bundle under ServerMessage.
                                        if (!serverMsg.isNullOrEmpty()) {
                                            AlertDialogPromise(
                                                activity,
                                                serverMsg
                                            ).setTitle(R.string.error).show()

                                            resultObject.putString(
                                                ServerMessage,
                                                changePassResult.serverMessage
                                            )
                                        } else {
                                            val frag = this@ChangePasswordFragment
                                            // These known codes show a localized message without a
                                            // title and leave the bundle empty.
                                            if (changePassResult.result == ChangePasswordResult.Code.PASSWORD_TOO_SHORT) {
                                                AlertDialogPromise(
                                                    activity,
                                                    frag.str(R.string.passwordTooShort)
                                                ).show()
                                            } else if (changePassResult.result == ChangePasswordResult.Code.PASSWORDS_DONT_MATCH) {
                                                AlertDialogPromise(
                                                    activity,
                                                    frag.str(R.string.passwordsDontMatch)
                                                ).show()
                                            } else if (changePassResult.result == ChangePasswordResult.Code.PASSWORD_IN_USE) {
                                                AlertDialogPromise(
                                                    activity,
                                                    frag.str(R.string.passwordInUse)
                                                ).show()
                                            } else {
                                                // Any other code shows a generic server error and
                                                // stores an empty ServerMessage.
                                                AlertDialogPromise(
                                                    activity,
                                                    R.string.serverError
                                                ).setTitle(R.string.error).show()
                                                resultObject.putString(
                                                    ServerMessage,
                                                    ""
                                                )
                                            }
                                        }
                                        FailureStatus
                                    }
                                // Reached on both success and failure, after the toast or dialog
                                // has been shown.
                                callInteractionListener(status, resultObject)
                            }
                    }
            }
        }
    }

    companion object {
        /**
         * Argument keys read in onCreateView.
         */
        private const val PasswordResetExpired = "PasswordResetExpired"
        private const val PasswordRecoveryToken = "PasswordRecoveryToken"
        /**
         * Key in the result bundle passed to callInteractionListener.
         */
        private const val ServerMessage = "ServerMessage"
        /**
         * Status strings passed to callInteractionListener.
         */
        private const val SuccessStatus = "Success"
        private const val FailureStatus = "Failure"
    }
}
