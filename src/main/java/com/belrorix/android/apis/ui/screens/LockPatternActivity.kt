/*
 * Hosts the lock pattern screen for checking or setting a pattern. onCreate reads the edit-mode
 * extra and adds a LockPatternFragment, which reports back through onFragmentEvent while holding
 * this activity weakly. onFragmentEvent turns cancel, forgot-password and finished events into
 * activity results, and a returned pattern hash is stored and verified through LockPatternModel.
 * Callers build the launching intent with createIntent or createEditIntent and can compare the
 * result code with getForgotPasswordResult.
 */
package com.belrorix.android.apis.ui.screens

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.math.StringHasher
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.lockpattern.LockPatternModel
import java.lang.ref.WeakReference

class LockPatternActivity : AppCompatActivity(), FragmentEventListener {

    private var isEditMode: Boolean = false
    private val lockPatternModel: LockPatternModel by lazy { LockPatternModel.getInstance() }

    private fun showCreatePatternFragment() {
        // Adds the fragment in verify mode, under a tag that is also its back-stack name.
        val initialised = LockPatternFragment()
            .withVerifyMode()

        // A weak reference lets the activity be collected even while the fragment still holds it.
        initialised.setCustomArgs("LOCK_PATTERNS_SCREEN", WeakReference(this))

        supportFragmentManager.beginTransaction()
            .add(R.id.activity_lock_screen_setup, initialised, "LOCK_PATTERNS_SCREEN")
            .addToBackStack("LOCK_PATTERNS_SCREEN")
            .commit()
    }

    private fun showEditPatternFragment() {
        val key = lockPatternModel.getLockPatternKey(this)
        // A setup fragment is added only when no key is stored; with a key present the activity
        // closes at once without setting a result.
        if(key.isBlank()) {
            val editPatternFragment = LockPatternFragment()
                .withSetupMode(false)
            editPatternFragment.setCustomArgs("LOCK_PATTERNS_SCREEN", WeakReference(this))
            supportFragmentManager.beginTransaction()
                .add(R.id.activity_lock_screen_setup, editPatternFragment, "LOCK_PATTERNS_SCREEN")
                .addToBackStack("LOCK_PATTERNS_SCREEN")
                .commit()
            return
        }

        finish()
    }

    override fun onBackPressed() {
        val needsDef = lockPatternModel.needsPatternDefinition(this)
        // Back is ignored while the model still needs a pattern, so the screen can't be left
        // before one is defined.
        if(needsDef) return

        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_lock_screen_setup)

        val isEdit = intent?.getBooleanExtra("EditModeExtra", false) ?: false
        isEditMode = isEdit

        if(isEdit) {
            showEditPatternFragment()
        }
        else {
            showCreatePatternFragment()
        }
    }

    /**
     * Cancel and forgot-password end the screen at once. A finished event with arguments sets
     * RESULT_OK with the hash and a match flag, and a non-blank hash is then stored, verified and
     * the screen closes. With no hash, only non-edit mode closes with a match flag; in edit mode
     * the screen stays open.
     */
    override fun onFragmentEvent(fragment: Fragment, type: String, arguments: Bundle?) {
        var patternHash: String? = null
        val intent = Intent()
        if(type == "OnPatternCancelled") {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        if(type == "OnPatternForgotPassword") {
            setResult(forgotPasswordResult)
            finish()
            return
        }
        if(type == "OnPatternFinished" && arguments != null) {
            patternHash = arguments.getString("CorrectPatternHash")
            setResult(RESULT_OK, intent
                .putExtra("PatternHashExtra", patternHash)
                .putExtra("MatchExtra", true))
        }

        if(patternHash != null && patternHash.isNotBlank()) {
            lockPatternModel.setLockPatternKey(this, patternHash)
            lockPatternModel.verify(this, patternHash)
            finish()
            return
        }
        else if(!isEditMode && type == "OnPatternFinished") {
            // Replaces any result set above, without the hash.
            setResult(RESULT_OK, intent
                .putExtra("MatchExtra", true))
            finish()
            return
        }
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(ViewHooks.wrapContext(base))
    }

    override fun getResources(): Resources {
        // Uses the application's resources when an application is attached, otherwise the
        // activity's own.
        return application?.resources ?: super.getResources()
    }

    companion object {
        /**
         * Computed once, so every caller compares with the same result code.
         */
        private val forgotPasswordResult = StringHasher.shiftHash("4got")
        fun getForgotPasswordResult() = forgotPasswordResult

        fun createEditIntent(context: Context): Intent {
            // Clear top with single top reuses an existing instance and clears the activities
            // above it.
            return Intent(context, LockPatternActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("EditModeExtra", true)
        }

        fun createIntent(context: Context): Intent {
            return Intent(context, LockPatternActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("EditModeExtra", false)
        }
    }

}
