/*
 * Runs the sign-in screen and the steps the server may add to it. performLogin reads the form,
 * authenticates on an IO thread and waits there on handleAuthResult, which turns the answer into a
 * finished login, a two-phase OTP popup, an expired-password reset or an error dialog.
 * ForgotPasswordSequence requests a one-time code, checks it in an OtpFragment and opens
 * ChangePasswordFragment with the token it yields. Popups are listed in openFragments through
 * FragmentLifeCycleObserver, so back can close the newest first. A finished login loads the
 * configs and then the dashboard buttons before handing the launch bundle to the EULA screen.
 */
package com.belrorix.android.apis.ui.screens

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.login.presentation.LoginViewModel
import com.belrorix.android.apis.model.authentication.Authentication
import com.belrorix.android.apis.model.authentication.ForgotPasswordOtpResult
import com.belrorix.android.apis.model.configuration.datastructs.AuthRetcode
import com.belrorix.android.apis.model.configuration.datastructs.ServerDetails
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.ui.screens.authentication.OtpFragment
import com.belrorix.android.apis.ui.screens.dashboard.presentation.DashboardViewModel
import com.belrorix.android.apis.utils.threading.FuturePromise
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.getLocalizedString

/**
 * Sign-in: server, user name and password, then the OTP, forgotten and expired password steps
 * that the server may ask for. A signed-in user goes on to the EULA with the launch bundle.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Created in onCreate. Every server call reaches it through a null-safe call, so before
     * onCreate those calls do nothing and give null.
     */
    var authentication: Authentication? = null
        private set

    /** The popups (OTP, change password) now over the form; back closes the newest. */
    val openFragments = mutableListOf<Fragment>()

    /**
     * Holds the count that setInProgress raises and lowers. It is lazy, so it is built with this
     * activity on first use.
     */
    private val requestCounter by lazy { PendingRequestCounter(this) }
    /**
     * Both view models are scoped to this activity through ViewModelProvider, so they live as long
     * as it does, across configuration changes too.
     */
    private val loginViewModel by lazy { ViewModelProvider(this)[LoginViewModel::class.java] }
    private val dashboardViewModel by lazy { ViewModelProvider(this)[DashboardViewModel::class.java] }

    /**
     * Taken from the launching intent in onCreate. It is read for the kicked-away flag and passed
     * unchanged to the EULA screen.
     */
    private var launchBundle: Bundle? = null
    /**
     * Kept from the last performLogin, so the two-phase OTP, its resend and the expired-password
     * reset reuse the same credentials without reading the form again.
     */
    private var userName = ""
    private var password = ""
    /**
     * Set when a PasswordExpired answer starts a reset. A second PasswordExpired answer then gets
     * the error dialog instead of another reset. Each new performLogin clears it.
     */
    private var resettingExpiredPassword = false

    /** A changed password closes its screen; the user then signs in with it. */
    val changePasswordCallback = object : FragmentEventListener {
        override fun onFragmentEvent(fragment: Fragment, type: String, arguments: Bundle?) {
            // Only the "Success" event acts. The password field is cleared so the user types the
            // new password. Removing the fragment destroys it, and its observer then drops it from
            // openFragments.
            if (type == "Success") {
                findViewById<EditText>(R.id.loginPassword).text.clear()
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
    }

    /** Keeps [openFragments] in step with the popup's own lifecycle. */
    class FragmentLifeCycleObserver(
        private val fragment: Fragment,
        private val openFragments: MutableList<Fragment>
    ) : DefaultLifecycleObserver {
        /**
         * The observer is added before the fragment's transaction, so this fires once the fragment
         * is created. The list therefore keeps the order in which popups were created.
         */
        override fun onCreate(owner: LifecycleOwner) {
            openFragments.add(fragment)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            openFragments.remove(fragment)
        }
    }

    /**
     * Carries the credentials that got the PasswordExpired answer into resetExpiredPasswordRun.
     */
    class ResetExpiredPassword(val userName: String, val password: String)

    /** Asks the server for a one-time code, checks it, then lets the user pick a new password. */
    inner class ForgotPasswordSequence(private val userName: String) {
        /**
         * Raises the busy count first. The request runs on IO and its result is handled on Main.
         * On success the count is lowered before the OTP popup shows; a failed result goes to
         * handleOtpFailure.
         */
        fun start() {
            setInProgress(true)
            lifecycleScope.launch(Dispatchers.IO) {
                val result = authentication?.requestForgotPasswordOtp(userName) ?: return@launch
                lifecycleScope.launch(Dispatchers.Main) {
                    if (result.isSuccess) {
                        setInProgress(false)
                        showOtp(result)
                    } else {
                        handleOtpFailure(this@LoginActivity, result)
                    }
                }
            }
        }

        private fun showOtp(result: ForgotPasswordOtpResult) {
            val fragment = OtpFragment<ServerDetails.Auth>()
            fragment.setTitle(getLocalizedString(R.string.forgotPassword))
            fragment.setMessage(getLocalizedString(R.string.otpWasSent))
            // Each typed code is checked against the domain from the OTP result. A success ends
            // the popup with the auth. A wrong code or a null answer keeps it open for another
            // try, with the wrong-code message.
            fragment.setVerifier { otp ->
                val auth = authentication?.authenticateWithOtp(result.domain, userName, otp)
                if (auth?.isSuccess() == true) {
                    OtpFragment.IterationResult(OtpFragment.DoWhat.DONE, auth)
                } else {
                    OtpFragment.IterationResult(
                        OtpFragment.DoWhat.ONE_MORE_ITERATION, auth, getLocalizedString(R.string.otpIsWrong)
                    )
                }
            }
            // The access token of the successful auth becomes the recovery token for the
            // change-password screen. A null auth opens nothing.
            fragment.setOnSuccess { auth ->
                auth?.let { showChangePassword(it.accessToken) }
            }
            showPopup(fragment)
        }

        fun reportOtpFailure(result: ForgotPasswordOtpResult) {
            // Each of the four listed outcomes gets its own message. Any other outcome shows the
            // generic server error.
            showError(
                getLocalizedString(
                    when (result.outcome) {
                        ForgotPasswordOtpResult.Outcome.USER_NOT_FOUND -> R.string.userNotFound
                        ForgotPasswordOtpResult.Outcome.INVALID_EMAIL_OR_PHONE_NUMBER -> R.string.invalidEmailOrPhoneNumber
                        ForgotPasswordOtpResult.Outcome.PASSWORD_EXPIRED -> R.string.passwordExpired
                        ForgotPasswordOtpResult.Outcome.UNAUTHORISED -> R.string.userNotAuthorized
                        else -> R.string.serverError
                    }
                )
            )
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Every context this activity uses comes wrapped by ViewHooks.wrapContext.
        super.attachBaseContext(ViewHooks.wrapContext(newBase))
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // ViewHooks sees every view this activity inflates before normal inflation; its return
        // value is ignored.
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // authentication must exist before any click listener can send a request. serverUri is
        // copied from the form just before each request, so an edited server field takes effect on
        // the next attempt.
        authentication = Authentication(this)
        launchBundle = IntentFactory.extractLaunchBundle(intent)

        findViewById<Button>(R.id.loginButton).setOnClickListener { runLoginProcedure() }
        findViewById<View>(R.id.loginForgotPassword).setOnClickListener {
            // Only the trimmed user name is needed. An empty one shows an error and starts
            // nothing.
            val name = findViewById<EditText>(R.id.loginUserName).text.toString().trim()
            if (name.isEmpty()) {
                showError(getLocalizedString(R.string.enterUserName))
            } else {
                authentication?.serverUri = findViewById<EditText>(R.id.loginServer).text.toString()
                ForgotPasswordSequence(name).start()
            }
        }

        // A missing bundle or a missing flag counts as false.
        if (launchBundle?.getBoolean(CommonConsts.LaunchParams.SHOW_KICKED_AWAY_MESSAGE, false) == true) {
            showError(getLocalizedString(R.string.kickedAwayMessage))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The newest tracked popup is removed first. For example, with an OTP popup and then a
        // change-password popup open, back removes the change-password popup. Back does its
        // default action only when no popup is open.
        val top = openFragments.lastOrNull()
        if (top != null) {
            supportFragmentManager.beginTransaction().remove(top).commit()
        } else {
            super.onBackPressed()
        }
    }

    fun performLogin() {
        userName = findViewById<EditText>(R.id.loginUserName).text.toString().trim()
        password = findViewById<EditText>(R.id.loginPassword).text.toString()
        // The user name is checked after trimming and the password as typed, so a password of only
        // spaces passes this check.
        if (userName.isEmpty() || password.isEmpty()) {
            showError(getLocalizedString(R.string.allFieldsAreMandatory))
            return
        }
        authentication?.serverUri = findViewById<EditText>(R.id.loginServer).text.toString()
        resettingExpiredPassword = false
        setInProgress(true)
        // Authenticating and waiting on handleAuthResult's promise both happen on IO, so the
        // blocking get() never holds the main thread. The busy count is lowered on Main once get
        // returns or throws.
        lifecycleScope.launch(Dispatchers.IO) {
            val auth = authentication?.authenticate(userName, password)
            try {
                // Blocks until the promise resolves. completeLogin may keep it waiting while the
                // user answers the already-signed-in dialog.
                handleAuthResult(auth).get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            lifecycleScope.launch(Dispatchers.Main) { setInProgress(false) }
        }
    }

    /**
     * Acts on what the server said; runs off the main thread. The promise says whether the user
     * is signed in, and is resolved once the step that the answer leads to has been handed on.
     */
    fun handleAuthResult(auth: ServerDetails.Auth?): FuturePromise<Boolean> {
        val promise = FuturePromise.create<Boolean>()
        when {
            // A null answer means no reply from the server, or no authentication object.
            auth == null -> {
                showError(getLocalizedString(R.string.serverError))
                promise.resolve(false)
            }

            auth.isSuccess() -> completeLogin(auth, promise)

            // The popup must be built on Main. The promise resolves false at once, and the OTP's
            // success later sends the new auth through this method again.
            auth.errorCode == AuthRetcode.TwoPhaseAuthRequired -> {
                lifecycleScope.launch(Dispatchers.Main) { showTwoPhaseOtp(auth) }
                promise.resolve(false)
            }

            // The promise is resolved before the reset starts, so the waiting thread is released
            // first.
            auth.errorCode == AuthRetcode.PasswordExpired && !resettingExpiredPassword -> {
                resettingExpiredPassword = true
                promise.resolve(false)
                resetExpiredPasswordRun(ResetExpiredPassword(userName, password))
            }

            else -> {
                // The server's own message wins when it is not blank. Otherwise the message comes
                // from the code; for example, UserLockedOut shows the locked-out text.
                showError(auth.errorMessage.ifBlank { getLocalizedString(messageFor(auth.errorCode)) })
                promise.resolve(false)
            }
        }
        return promise
    }

    /**
     * Any code not listed here, TwoPhaseAuthRequired included, falls back to the connection tip.
     */
    private fun messageFor(code: AuthRetcode) = when (code) {
        AuthRetcode.InvalidUserNameOrPassword -> R.string.error_incorrect_password
        AuthRetcode.UserLockedOut -> R.string.userLockedOut
        AuthRetcode.UserNotAuthorized, AuthRetcode.UserNotApproved -> R.string.userNotAuthorized
        AuthRetcode.PasswordExpired -> R.string.passwordExpired
        AuthRetcode.TwoPhaseAuthRequiredButNotPossible -> R.string.twoPhaseNotPossible
        else -> R.string.serverErrorConnectionTip
    }

    /**
     * Runs on the caller's IO thread and may block there while the user decides.
     */
    private fun completeLogin(auth: ServerDetails.Auth, promise: FuturePromise<Boolean>) {
        if (auth.isLoggedIn) {
            // Signed in on another device: the user decides whether this one takes over.
            val force = FuturePromise.create<Boolean>()
            lifecycleScope.launch(Dispatchers.Main) {
                forceLoginAlert(getLocalizedString(R.string.userAlreadyLoggedIn), force)
            }
            // Waits on force. Unless it yields true, the login stops and the promise says not
            // signed in.
            if (!force.get(false)) {
                promise.resolve(false)
                return
            }
        }
        // A null result, from a missing authentication, counts as failure just like an
        // unsuccessful one.
        val loginResult = authentication?.doLogin(auth)
        if (loginResult?.isSuccess() != true) {
            showError(getLocalizedString(R.string.serverErrorConnectionTip))
            promise.resolve(false)
            return
        }
        // observe has to be called on the main thread. Configs load first, then switchMap loads
        // the dashboard buttons. Any emitted value, true or false, moves on to the EULA.
        lifecycleScope.launch(Dispatchers.Main) {
            loginViewModel.getConfigs()
                .switchMap(OnSuccessfulLoginReference(this@LoginActivity)::loadDashboardButtons)
                .observe(this@LoginActivity) { goToEula() }
        }
        // The promise reports signed in as soon as doLogin succeeds; the move to the EULA comes
        // later, from the observer.
        promise.resolve(true)
    }

    /**
     * True only when the configs succeeded and the buttons loaded true. For example, success true
     * with a null button value gives false.
     */
    fun loadDashboardButtons(success: Boolean): LiveData<Boolean> =
        dashboardViewModel.loadDashboardButtons().map { success && it == true }

    private fun goToEula() {
        // After finish() isFinishing is true, so a later emission of the observed LiveData cannot
        // start the EULA screen a second time.
        if (isFinishing) return
        val next = Intent(this, EulaActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(IntentFactory.attachLaunchBundle(next, launchBundle))
        finish()
    }

    private fun showTwoPhaseOtp(auth: ServerDetails.Auth) {
        val fragment = OtpFragment<ServerDetails.Auth>()
        // The message lists each descriptor's value on its own line.
        fragment.setMessage(auth.otpDescriptors.joinToString("\n") { it.value })
        fragment.setVerifier { code ->
            val otpAuth = authentication?.authenticateWithTwoPhaseOtp(auth.loginUrl, userName, code)
            when {
                // A null answer ends the popup as a total failure. A success ends it with the new
                // auth. Any other answer asks again, showing the server's message or the default
                // wrong-code text.
                otpAuth == null -> OtpFragment.IterationResult(OtpFragment.DoWhat.TOTAL_FAILURE, null)
                otpAuth.isSuccess() -> OtpFragment.IterationResult(OtpFragment.DoWhat.DONE, otpAuth)
                else -> OtpFragment.IterationResult(
                    OtpFragment.DoWhat.ONE_MORE_ITERATION, otpAuth,
                    otpAuth.errorMessage.ifBlank { getLocalizedString(R.string.otpIsWrong) }
                )
            }
        }
        // The approved auth goes back through handleAuthResult, so it meets the same
        // already-signed-in check and doLogin as a plain login. The busy count is raised here and
        // lowered after the wait.
        fragment.setOnSuccess { otpAuth ->
            setInProgress(true)
            lifecycleScope.launch(Dispatchers.IO) {
                handleAuthResult(otpAuth).get(false)
                lifecycleScope.launch(Dispatchers.Main) { setInProgress(false) }
            }
        }
        showPopup(fragment)
        // Called after showPopup, whose executePendingTransactions has already attached the
        // fragment. The resend runs on IO with the stored credentials.
        fragment.showResend {
            lifecycleScope.launch(Dispatchers.IO) { handleSingleOtpFailure(userName, password, fragment) }
        }
    }

    /**
     * Unlike the OTP popup, this one is not put on the back stack. It leaves either through back,
     * which uses openFragments, or through changePasswordCallback. The callback is passed as a
     * WeakReference; holding it in a field of the activity keeps it reachable for as long as the
     * activity is.
     */
    private fun showChangePassword(recoveryToken: String) {
        val fragment = ChangePasswordFragment()
        fragment.arguments = Bundle().apply { putString("PasswordRecoveryToken", recoveryToken) }
        fragment.lifecycle.addObserver(FragmentLifeCycleObserver(fragment, openFragments))
        fragment.setCustomArgs(ChangePasswordFragment::class.java.simpleName, WeakReference(changePasswordCallback))
        supportFragmentManager.beginTransaction().add(R.id.popupFragmentContainer, fragment, fragment.name).commit()
    }

    /** The OTP screen closes itself by popping the back stack, so it goes on it. */
    private fun showPopup(fragment: OtpFragment<*>) {
        // The observer is added before the transaction, so the observer sees the fragment's
        // onCreate.
        fragment.lifecycle.addObserver(FragmentLifeCycleObserver(fragment, openFragments))
        supportFragmentManager.beginTransaction()
            .add(R.id.popupFragmentContainer, fragment, "OtpFragment")
            .addToBackStack("OtpFragment")
            .commit()
        // Runs the commit at once, so the fragment is attached when the caller goes on.
        supportFragmentManager.executePendingTransactions()
    }

    fun setInProgress(inProgress: Boolean) {
        // The count never goes below zero, because a false at zero is ignored. For example, from
        // 2, true gives 3 and false then gives 2.
        if (inProgress) {
            requestCounter.pendingRequests += 1
        } else if (requestCounter.pendingRequests > 0) {
            requestCounter.pendingRequests -= 1
        }
    }

    fun onBusyStarted() {
        // Shows the spinner and disables the login button, so no second login can be started from
        // it while one is running.
        findViewById<ProgressBar>(R.id.loginProgress).visibility = View.VISIBLE
        findViewById<Button>(R.id.loginButton).isEnabled = false
    }

    fun onBusyEnded() {
        findViewById<ProgressBar>(R.id.loginProgress).visibility = View.GONE
        findViewById<Button>(R.id.loginButton).isEnabled = true
    }

    private fun showError(message: String) {
        // May be called from any thread, because the dialog is built on Main. Nothing is shown
        // once the activity is finishing.
        lifecycleScope.launch(Dispatchers.Main) {
            if (isFinishing) return@launch
            AlertDialog.Builder(this@LoginActivity)
                .setTitle(getLocalizedString(R.string.loginFailed))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
}
