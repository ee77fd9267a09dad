/*
 * Shows a one-time-code prompt that callers configure through setters before the view is created,
 * because onCreateView copies title, message, hint and input type into the views only once. Typing
 * enables Send only while the validator accepts the text. Send runs the verifier on the IO
 * dispatcher, and markFailure handles its IterationResult on the main thread. DONE reports success
 * and pops the back stack, ONE_MORE_ITERATION shows the error and keeps the prompt open, and
 * TOTAL_FAILURE reports failure and pops. resultReported keeps cancel or view teardown from
 * reporting failure after an outcome has already been delivered.
 */
package com.belrorix.android.apis.ui.screens.authentication

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.apis.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.ResourceStrings

class OtpFragment<T> : Fragment() {

    /**
     * The verifier's verdict, which decides in markFailure whether to finish with success, ask
     * again, or finish with failure.
     */
    enum class DoWhat {
        TOTAL_FAILURE,
        ONE_MORE_ITERATION,
        DONE
    }

    /**
     * value is passed to onSuccess or onFailure. errorMessage is shown only for
     * ONE_MORE_ITERATION, where null clears the messages box because setStatusText maps null to
     * "".
     */
    data class IterationResult<P>(
        val keepOn: DoWhat,
        val value: P?,
        val errorMessage: String? = null
    )

    /**
     * Looks up every view once from the inflated otp layout. A missing id or a view of another
     * type makes the cast throw. The getters ending in 1 expose the private fields.
     */
    class ViewHolder(view: View) {
        private val titleView = view.findViewById<View>(R.id.otpFragmentTitle) as TextView
        private val messageView = view.findViewById<View>(R.id.otpFragmentMessage) as TextView

        private val inputView = view.findViewById<View>(R.id.otpFragmentTextArea) as EditText

        private val sendButton = view.findViewById<View>(R.id.otpFragmentSend) as Button
        private val cancelButton = view.findViewById<View>(R.id.otpFragmentCancel) as Button
        private val spinner = view.findViewById<View>(R.id.otpFragmentSpinner) as ProgressBar

        private val resendButton = view.findViewById<View>(R.id.otpFragmentResend) as Button
        private val messagesBox = view.findViewById<View>(R.id.otpFragmentMessagesBox) as TextView

        val cancelButton1: Button
            get() = cancelButton
        val inputView1: EditText
            get() = inputView
        val messageView1: TextView
            get() = messageView
        val messagesBox1: TextView
            get() = messagesBox
        val sendButton1: Button
            get() = sendButton
        val resendButton1: Button
            get() = resendButton
        val spinner1: ProgressBar
            get() = spinner
        val titleView1: TextView
            get() = titleView
    }
    private var title: String = ResourceStrings.stringOf(this, R.string.twoPhaseRequiredMessage)
    private var message: String = ""
    private var hint: String = ResourceStrings.stringOf(this, R.string.promptOtp)
    /**
     * A numeric keyboard by default. onCreateView applies it with setRawInputType.
     */
    private var inputType = InputType.TYPE_CLASS_NUMBER

    /**
     * By default Send is enabled for any non-blank text. For example, "  " keeps it disabled and
     * "12" enables it.
     */
    private var validator: (String) -> Boolean = { s -> s.isNotBlank() }
    /**
     * Without setVerifier every Send yields TOTAL_FAILURE, so it reports failure and closes the
     * prompt.
     */
    private var verifier: (String) -> IterationResult<T> = { IterationResult(DoWhat.TOTAL_FAILURE, null) }

    private var onSuccess: (T?) -> Unit = { ignoreSuccess() }
    private var onFailure: (T?) -> Unit = { ignoreFailure() }
    /**
     * Set whenever an outcome is handed to a callback, so that onDestroyView does not report a
     * further failure.
     */
    private var resultReported = false

    /**
     * Assigned in onCreateView. setStatusText, showResend and OtpTextWatcher read it, so using
     * them before the view exists throws UninitializedPropertyAccessException.
     */
    internal lateinit var holder: ViewHolder

    /**
     * should return a valid value if the input proved to be correct
     */
    fun getVerifier(): (String) -> IterationResult<T> = verifier

    fun getOnSuccess(): (T?) -> Unit = onSuccess

    fun getOnFailure(): (T?) -> Unit = onFailure

    fun getValidator(): (String) -> Boolean = validator

    private fun ignoreSuccess() {}
    private fun ignoreFailure() {}

    /**
     * Pops the top back-stack entry, and does nothing when there is no fragment manager.
     */
    private fun dismiss() {
        this@OtpFragment.fragmentManager?.popBackStack()
    }

    /**
     * Runs on the main dispatcher so it can be called from code running on another thread.
     */
    fun setStatusText(s: String?) {
        lifecycleScope.launch(Dispatchers.Main) {
            holder.messagesBox1.text = s ?: ""
        }
    }

    fun setHint(hint: String) {
        this.hint = hint
    }

    fun setValidator(validator: (String) -> Boolean) {
        this.validator = validator
    }

    fun setInputType(inputType: Int) {
        this.inputType = inputType
    }

    fun setVerifier(verifier: (String) -> IterationResult<T>) {
        this.verifier = verifier
    }

    fun setOnSuccess(onSuccess: (T?) -> Unit) {
        this.onSuccess = onSuccess
    }

    fun setOnFailure(onFailure: (T?) -> Unit) {
        this.onFailure = onFailure
    }

    /**
     * While verifying, the spinner is shown and Send is disabled. The verifier runs on IO so it
     * may block. The UI is restored on main, and then the result is routed.
     */
    private fun onSendClicked(viewHolder: ViewHolder, view: View) {
        viewHolder.spinner1.isVisible = true
        view.setEnabled(false)
        lifecycleScope.launch(Dispatchers.IO) {
            val result = verifier.invoke(viewHolder.inputView1.text.toString())
            lifecycleScope.launch(Dispatchers.Main) {
                viewHolder.spinner1.isVisible = false
                view.setEnabled(true)
            }
            markFailure(result)
        }
    }

    /**
     * Handles every outcome on the main thread, not only failures. For example, DONE with value 42
     * calls onSuccess(42) and then dismisses.
     */
    fun markFailure(result: IterationResult<T>) {
        lifecycleScope.launch(Dispatchers.Main) {
            when (result.keepOn) {
                DoWhat.DONE -> {
                    resultReported = true
                    getOnSuccess().invoke(result.value)
                    dismiss()
                }
                DoWhat.ONE_MORE_ITERATION -> setStatusText(result.errorMessage)
                DoWhat.TOTAL_FAILURE -> {
                    resultReported = true
                    getOnFailure().invoke(result.value)
                    dismiss()
                }
            }
        }
    }

    /**
     * Cancel reports failure with a null value and closes. The flag is set first so that the later
     * view teardown stays silent.
     */
    private fun onCancelClicked(view: View) {
        resultReported = true
        onFailure.invoke(null)
        dismiss()
    }

    fun setMessage(message: String) {
        this.message = message
    }

    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * Passing null hides the resend button. A non-null callback shows the button and runs on each
     * click, and a later call replaces the earlier listener.
     */
    fun showResend(c: (() -> Unit)?) {
        lifecycleScope.launch(Dispatchers.Main) {
            holder.resendButton1.isVisible = c != null
            if (c != null) {
                holder.resendButton1.setOnClickListener {
                    c.invoke()
                }
            }
        }
    }

    /**
     * Send starts disabled until OtpTextWatcher's validator accepts some text. Only setStatusText
     * and showResend change the views after this point.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.otp_layout, container, false)
        view.elevation = 10.0f
        val viewHolder = ViewHolder(view)
        viewHolder.titleView1.text = this.title
        viewHolder.messageView1.text = this.message
        viewHolder.inputView1.setHint(this.hint)
        viewHolder.inputView1.setRawInputType(inputType)
        viewHolder.inputView1.addTextChangedListener(OtpTextWatcher(viewHolder, this))
        viewHolder.inputView1.requestFocus()
        viewHolder.sendButton1.setOnClickListener { v -> onSendClicked(viewHolder, v) }
        viewHolder.sendButton1.isEnabled = false
        viewHolder.cancelButton1.setOnClickListener { v -> onCancelClicked(v) }
        this.holder = viewHolder

        // The resend button starts hidden until showResend is given a callback.
        showResend(null)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A view teardown with no result reported yet reports failure with a null value.
        if (!resultReported) {
            resultReported = true
            onFailure(null)
        }
    }

    companion object {}
}
