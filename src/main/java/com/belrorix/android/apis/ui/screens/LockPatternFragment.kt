/*
 * Drives a lock-pattern screen that either records a new pattern by asking for it twice or checks
 * a drawn pattern against the stored one. onCreateView reads the mode and options from the
 * arguments set by withSetupMode or withVerifyMode, attaches an inner listener to the pattern view
 * and sets the title. Each completed pattern of at least four dots is hashed by the shared
 * LockPatternModel and sent to the setup or verify handler according to mode. Setup moves through
 * the Stage values, kept in the stage and firstPatternHash fields, and reports the confirmed hash,
 * while verify finishes only on a match. Outcomes reach the host through callInteractionListener
 * with named events.
 */
package com.belrorix.android.apis.ui.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.lockpattern.LockPatternModel
import com.belrorix.android.apis.utils.views.ConnectPatternView
import strings.ResourceStrings

/**
 *
 * LockPatternFragment
 *
 * This fragment supports two modes of operation:
 *
 * MODE_SETUP
 *  - Requires the user to draw a pattern twice (and twice only) before this fragment exits
 *
 * MODE_VERIFY
 *  - Exits when the user draws the correct pattern. This fragment will not exit if incorrect pattern is drawn
 *
 * The mode is passed to this fragment via fragment arguments. The inflated layout must include a view with id
 * lockPatternConnectView to receive the ConnectPatternView
 *
 * This fragment will finish itself according to the above rules and reports the outcome through callInteractionListener.
 *
 */

class LockPatternFragment : CustomArgsFragment() {

    companion object {
        private const val MODE_VERIFY = 0
        private const val MODE_SETUP = 1
    }

    /**
     * Stays -1 when no mode argument is given; then completed patterns reach neither handler and
     * the title shows the verify wording.
     */
    private var mode = -1
    /**
     * Hash of the first drawing in setup mode, replaced whenever a new first drawing starts and
     * sent as "CorrectPatternHash" once confirmed.
     */
    private var firstPatternHash: String? = null
    private var stage = Stage.NONE
    private var wrongPatternMessage = ""
    private var titleView: TextView? = null
    private inner class ConnectPatternListener(private val connectView: ConnectPatternView) :
        ConnectPatternView.OnConnectPatternListener {
        override fun onPatternCancelled() {
            connectView.clearPattern()
        }

        override fun onPatternCompleted(pattern: ArrayList<Int>) {
            // Shorter patterns are rejected with a toast before any hashing, so the stage does not
            // move; for example, a 3-dot drawing leaves FIRST_DRAWN_PATTERN as it was.
            if (pattern.size < 4) {
                Toast.makeText(activity, ResourceStrings.getString(this@LockPatternFragment, R.string.lockPatternMinimumDotsErrorFormat,4), Toast.LENGTH_SHORT).show()
                return
            }

            if (mode == MODE_VERIFY)
                processVerifyPattern(pattern)
            else if (mode == MODE_SETUP)
                processSetupPattern(pattern)

            // clear the pattern only if the fragment is no longer visible
            if (!isVisible)
                connectView.clearPattern()
        }

        override fun onPatternStarted() {}

        override fun onPatternCleared() {}
    }

    /**
     * Setup progress; only processSetupPattern changes it after creation.
     */
    private enum class Stage {
        NONE,
        FIRST_DRAWN_PATTERN,
        PATTERN_RETYPE_VERIFIED,
        PATTERN_RETYPE_MISMATCH
    }

    private fun processSetupPattern(pattern: ArrayList<Int>) {
        var finishSequence = false
        val patternHash = defaultModel.hash(pattern)
        // Example: drawing A stores A's hash, drawing B then gives PATTERN_RETYPE_MISMATCH, the
        // next drawing C becomes the new first pattern, and drawing C again finishes.
        if (stage == Stage.FIRST_DRAWN_PATTERN) {
            if (firstPatternHash == patternHash) {
                stage = Stage.PATTERN_RETYPE_VERIFIED

                finishSequence = true
            } else {
                stage = Stage.PATTERN_RETYPE_MISMATCH
            }
        } else if (stage == Stage.NONE || stage == Stage.PATTERN_RETYPE_MISMATCH) {
            stage = Stage.FIRST_DRAWN_PATTERN
            firstPatternHash = patternHash
        }

        // The title is updated only for stages that continue; PATTERN_RETYPE_VERIFIED ends the
        // fragment, so its message is not shown here.
        if (!finishSequence) {
            titleView?.text = getStageMessage(stage)
        } else {
            val bundle = Bundle()
            bundle.putString("CorrectPatternHash", firstPatternHash)
            callInteractionListener("OnPatternFinished", bundle)
            finishFragment()
        }
    }

    private fun processVerifyPattern(pattern: ArrayList<Int>) {
        // Without an attached activity the pattern is dropped with no feedback, because verify
        // needs the activity as its context.
        val activity = activity ?: return
        val patternHash = defaultModel.hash(pattern)
        // Comparison is by hash; which stored value it is checked against is decided by the model.
        if (defaultModel.verify(activity, patternHash)) {
            callInteractionListener("OnPatternFinished")
            finishFragment()
        } else {
            Toast.makeText(activity, wrongPatternMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Lazy, so the singleton is fetched on the first hash rather than when the fragment is
     * constructed.
     */
    private val defaultModel: LockPatternModel
    by lazy {
        LockPatternModel.getInstance()
    }

    private fun getStageMessage(stage: Stage): String {
        return when (stage) {
            // The NONE wording depends on mode, so the first title differs between setup and
            // verify.
            Stage.NONE -> ResourceStrings.getString(this, if (mode == MODE_SETUP) R.string.pleaseSetUpAPassCode else R.string.drawPattenWording)
            Stage.FIRST_DRAWN_PATTERN -> ResourceStrings.getString(this,R.string.drawPatternOnceModeWording)
            Stage.PATTERN_RETYPE_VERIFIED -> ResourceStrings.getString(this,R.string.drawPatternCorrectWording)
            Stage.PATTERN_RETYPE_MISMATCH -> ResourceStrings.getString(this,R.string.drawPatternMismatchWording)
        }
    }

    /**
     * Configures the fragment for setup mode. The cancel button is shown only when showCancelButton is true.
     */
    fun withSetupMode(showCancelButton: Boolean): LockPatternFragment {
        with(Bundle()) {
            putInt("ModeExtra", MODE_SETUP)
            putBoolean("CancelButtonEnabled", showCancelButton)
            arguments = this
        }
        return this
    }

    /**
     * No cancel flag is put here, so onCreateView falls back to true and shows the cancel button
     * in verify mode.
     */
    fun withVerifyMode(): LockPatternFragment {
        with(Bundle()) {
            putInt("ModeExtra", MODE_VERIFY)
            arguments = this
        }

        return this
    }

    override fun back(): Boolean {
        // The host gets the first chance to handle back; super.back() runs only when the listener
        // returns false.
        return callInteractionListener("OnPatternCancelled") || super.back()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.lock_pattern_layout, container, false)
        titleView = v.findViewById(R.id.lockPatternScreenTitle)
        var showCancelButton = true
        arguments?.let {
            mode = it.getInt("ModeExtra", -1)
            showCancelButton = it.getBoolean("CancelButtonEnabled", true)
            // Optional custom message; an absent or empty value falls back to the resource string
            // below.
            wrongPatternMessage = it.getString("Wrong pattern wording", "")
        }
        if (wrongPatternMessage.length == 0)
            wrongPatternMessage = ResourceStrings.getString(this, R.string.wrongPatternWording)
        val connectView: ConnectPatternView = v.findViewById(R.id.lockPatternConnectView)
        connectView.setOnConnectPatternListener(ConnectPatternListener(connectView))
        v.findViewById<View>(R.id.patternBackButton).also {
            it.visibility = if (showCancelButton) View.VISIBLE else View.GONE
            if (showCancelButton) {
                // The fragment is finished before the host receives "OnPatternCancelled".
                it.setOnClickListener {
                    finishFragment()
                    callInteractionListener("OnPatternCancelled")
                }
            } else {
                it.setOnClickListener {
                    // we ignore the action
                }
            }
        }
        v.findViewById<View>(R.id.patternForgotPasswordButton).also {
            // Only verify mode offers the forgot-password path; setup and unset modes hide it.
            it.visibility = if (mode != MODE_VERIFY) View.GONE else View.VISIBLE
            it.setOnClickListener {
                finishFragment()
                callInteractionListener("OnPatternForgotPassword")
            }
        }

        // Sets the starting prompt; the stage field already starts at NONE.
        titleView?.text = getStageMessage(Stage.NONE)
        return v
    }

}
