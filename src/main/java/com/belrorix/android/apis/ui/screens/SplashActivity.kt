/*
 * Runs the launch screen and picks the next screen. It hides the system bars and loads the
 * dashboard buttons. If the EULA is accepted but the general configuration is invalid, it first
 * reloads configs through the login view model. It then either diverts to panic mode or asks
 * ProviderInstaller to update the security provider asynchronously. When the provider is
 * installed, or the Play services resolution dialog returns, startTheApp waits briefly and
 * selectAndStartTheApp chooses the next screen from the EULA, data disclosure and permission
 * state. The launch bundle is shared state: it is built from the incoming intent, filled before
 * provider installation, and attached to whichever intent is started.
 */
package com.belrorix.android.apis.ui.screens

import com.sydalio.android.ViewHooks
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.switchMap
import app.appinfo.VersionPrefsWriter
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.login.presentation.LoginViewModel
import com.belrorix.android.apis.features.permissions.utils.PermissionValuesUtil
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.ui.screens.dashboard.model.DashboardButton
import com.belrorix.android.apis.ui.screens.dashboard.presentation.DashboardViewModel
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.resource.Resource
import com.belrorix.android.apis.utils.threading.JobManager
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The activity is its own ProviderInstallListener, so the installer's callbacks resume the launch
 * flow here.
 */
class SplashActivity : AppCompatActivity(), ProviderInstaller.ProviderInstallListener {

    /**
     * These helpers take the activity as a parameter. Because the companion is nested in the
     * class, they can call its private members such as installProviderIfNeeded and launchBundle.
     */
    companion object SplashBusinessLogic {
        /**
         * This request code is passed to showErrorDialogFragment and matched in onActivityResult
         * to recognise the return from the resolution dialog.
         */
        private const val RC_REQUEST_PLAY_SERVICES = 111

        private fun initLoginViewModel(activity: SplashActivity): LoginViewModel {
            return ViewModelProvider(activity).get(LoginViewModel::class.java)
        }

        /**
         * Called as the cancel listener of the Play services error dialog, when the user dismisses
         * it instead of resolving the error.
         */
        private fun onErrorDialogDismissed(activity: SplashActivity, di: DialogInterface) {
            activity.handleProviderFailure()
        }

        /**
         * Reached only through refreshAndContinue, which runs only when the EULA is accepted, so
         * true is passed. Null emissions and statuses other than SUCCESS or ERROR are ignored, so
         * the flow waits for a final result. A failed load continues just like a successful one.
         */
        private fun onConfigResult(activity: SplashActivity, it: Resource<List<DashboardButton>>?) {
            when (it?.status) {
                Resource.Status.SUCCESS -> activity.installProviderIfNeeded(true)
                Resource.Status.ERROR -> activity.installProviderIfNeeded(true)
                else -> {}
            }
        }

        /**
         * Looks the progress bar up on every call, so it must run after setContentView.
         */
        private fun applyProgressVisibility(activity: SplashActivity, visible: Boolean) {
            val prog = activity.findViewById<ProgressBar>(R.id.splash_progress)
            prog.visibility = if (visible) View.VISIBLE else View.GONE
        }

        private fun createDashboardViewModel(activity: SplashActivity): DashboardViewModel {
            return ViewModelProvider(activity).get(DashboardViewModel::class.java)
        }

        /**
         * Both success and error continue startup with the caller's EULA flag, so a failed button
         * load does not block the launch.
         */
        private fun handleDashboardResult(
            activity: SplashActivity,
            eulaAccepted: Boolean,
            resource: Resource<List<DashboardButton>>?,
        ) {
            when (resource?.status) {
                Resource.Status.SUCCESS -> activity.installProviderIfNeeded(eulaAccepted)
                Resource.Status.ERROR -> activity.installProviderIfNeeded(eulaAccepted)
                else -> {}
            }
        }

        /** Adds the launch bundle to the intent when it holds any values. */
        private fun attachLaunchBundle(activity: SplashActivity, intent: Intent): Intent {
            // putExtra returns the same intent, so both branches hand back the caller's intent.
            // For example, a bundle holding one query parameter is stored under LaunchBundleExtra,
            // while a null or empty bundle leaves the intent untouched.
            return activity.launchBundle?.takeIf { !it.isEmpty }?.let { bundle ->
                intent.putExtra("LaunchBundleExtra", bundle)
            } ?: intent
        }
    }

    /**
     * Runs on the main dispatcher. It is used only for the delayed start of the login screen.
     */
    private val scope: CoroutineScope = MainScope()
    /**
     * Set by extractIntentParams in installProviderIfNeeded and onNewIntent, and read by
     * attachLaunchBundle. While it is null, no extra is attached.
     */
    private var launchBundle: Bundle? = null
    /**
     * Set when the resolution dialog returns, so that onPostResume retries provider installation
     * once. onPostResume clears it every time.
     */
    private var resolutionRequested = false

    /**
     * Created on first use, after the activity is attached. ViewModelProvider keeps the same
     * instance across configuration changes.
     */
    private val dashboardViewModel by lazy {
        createDashboardViewModel(this)
    }

    private val loginViewModel by lazy {
        initLoginViewModel(this)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewHooks.wrapContext(newBase))
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        WindowCompat.setDecorFitsSystemWindows(window, false)
        hideSystemUI()
        setContentView(R.layout.activity_splash)
        // With an accepted EULA and an invalid general configuration, configs are fetched before
        // the buttons. Otherwise the buttons load directly, and the flag decides whether
        // installProviderIfNeeded checks for panic mode.
        val eulaAccepted = LifeCycleShell.hasAcceptedEula(this)
        if (eulaAccepted && !ConfigurationStore.getInstance().generalCfg.isValid) {
            refreshAndContinue()
        } else {
            observeDashboardButtons(eulaAccepted)
        }
    }

    private fun refreshAndContinue() {
        // switchMap replaces the observed source with a fresh button load on every getConfigs
        // emission. The load starts on both true and false.
        val configsLiveData =
            loginViewModel.getConfigs().switchMap { success ->
                loadDashboardButtons(success)
            }
        configsLiveData.observe(this) { onConfigResult(this, it) }
    }

    private fun loadDashboardButtons(success: Boolean): LiveData<Resource<List<DashboardButton>>?> =
        dashboardViewModel.loadDashboardButtonList()

    /**
     * An intent delivered to the running activity replaces the launch bundle and restarts screen
     * selection, without reinstalling the provider.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        launchBundle = extractIntentParams(intent)
        startTheApp()
    }

    /**
     * Decision order: if the EULA and disclosure are accepted, go to permissions when permissions
     * are needed, otherwise to bootstrap. If the EULA is accepted but the disclosure is not, go to
     * the disclosure screen. If the EULA is not accepted, go to login. CLEAR_TOP with SINGLE_TOP
     * reuses an existing instance of the target activity.
     */
    private fun selectAndStartTheApp() {
        setProgressVisible(false)
        val intent =
            if (LifeCycleShell.hasAcceptedEula(this)) {
                if (UserDataDisclosureActivity.isDataDisclosureAccepted(this)) {
                    if (PermissionValuesUtil(this).needToOpenPermissionsActivity()) {
                        // if permissions are missing, lets go to permissions activity.
                        attachLaunchBundle(this, IntentFactory.createPermissionsIntent(this))
                            .addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP,
                            )
                    } else {
                        attachLaunchBundle(this, IntentFactory.createBootstrapIntent(this))
                            .addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP,
                            )
                    }
                } else {
                    attachLaunchBundle(this, IntentFactory.createUserDataDisclosureIntent(this))
                        .addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP,
                        )
                }
            } else {
                // Without an accepted EULA, all stored preferences are cleared and the current
                // version is saved before login.
                Prefs.obliterateAll(this)
                VersionPrefsWriter.saveVersion(this)

                // The login start is deferred by 1000 ms. The return below skips the SOS
                // auto-start flag and the immediate startActivity.
                scope.launch {
                    delay(1000)

                    // Let's go to login but send a param with launchBundle extras (if they exist)
                    val loginIntent = Intent(this@SplashActivity, LoginActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    attachLaunchBundle(this@SplashActivity, loginIntent)
                        .also {
                            startActivity(it)
                            finish()
                        }
                }

                // The login screen is started by the coroutine above, nothing else runs here
                return@selectAndStartTheApp
            }

        // Reached only on the EULA-accepted branches.
        IntentFactory.setAutoStartSosEnabled(this, true)

        startActivity(intent)
        finish()
    }

    // show / hide the progress ;)
    private fun setProgressVisible(visible: Boolean) {
        JobManager.runMain {
            applyProgressVisibility(this, visible)
        }
    }

    private fun startPanicMode() {
        // Runs the BOOT sequence and initialises PanicShell before PanicActivity starts. The
        // caller finishes this activity afterwards.
        val importersSequence = LifeCycleShell.getInstance().createSequence(this, SequenceType.BOOT)
        LifeCycleShell.getInstance().runSequence(importersSequence)

        val panicShell = PanicShell.getInstance(this)
        panicShell.initIfNeeded(this)

        // Go to panic
        startActivity(Intent(this@SplashActivity, PanicActivity::class.java))
    }

    // we start the app after a short delay
    private fun startTheApp() {
        // Waits 100 ms when the EULA is accepted and 500 ms otherwise. The progress bar shown here
        // is hidden again as the first step of selectAndStartTheApp.
        launchUI {
            delay(if (LifeCycleShell.hasAcceptedEula(this@SplashActivity)) 100L else 500L)
            val progress = findViewById<ProgressBar>(R.id.splash_progress)
            progress.visibility = View.VISIBLE
            selectAndStartTheApp()
        }
    }

    private fun hideSystemUI() {
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        // Hide the system bars
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        // Configure the behavior of the hidden system bars
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /* We copy the intent's query parameters (lowercased) and extras */

    private fun extractIntentParams(intent: Intent?): Bundle {
        // Query values are lowercased, but names are kept as is. For example, ?Mode=SOS&x= yields
        // Mode -> "sos", and x is skipped because its value is empty. For a repeated name,
        // getQueryParameter returns the first value. Extras are added last, so an extra overwrites
        // a query parameter with the same key. Intents relaunched from recents contribute nothing,
        // which returns an empty bundle that attachLaunchBundle ignores.
        val out = Bundle()

        val data: Uri?
        val extras: Bundle?
        if (intent != null &&
            ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
        ) {
            data = intent.data
            extras = intent.extras
        } else {
            data = null
            extras = null
        }

        if (data != null) {
            val names = data.queryParameterNames
            for (name in names) {
                val value = data.getQueryParameter(name)
                if (!value.isNullOrEmpty()) {
                    out.putString(name, value.lowercase(Locale.getDefault()))
                }
            }
        }

        if (extras != null) {
            out.putAll(extras)
        }

        return out
    }

    private fun observeDashboardButtons(eulaAccepted: Boolean) {
        dashboardViewModel.loadDashboardButtonList().observe(
            this,
        ) { resource -> handleDashboardResult(this, eulaAccepted, resource) }
    }

    /**
     * Panic mode is checked only when the EULA is accepted, and PanicModel.getInstance may yield
     * null. The launch bundle is captured before the asynchronous install, whose callbacks
     * continue the flow.
     */
    private fun installProviderIfNeeded(eulaAccepted: Boolean) {
        if (eulaAccepted) {
            val panicShell = PanicModel.getInstance(this)
            if (panicShell != null && panicShell.isInPanic()) {
                startPanicMode()
                finish()
                return
            }
        }
        launchBundle = extractIntentParams(intent)
        ProviderInstaller.installIfNeededAsync(this, this)
    }

    private fun handleProviderFailure() {
    }

    override fun onProviderInstalled() {
        startTheApp()
    }

    override fun onProviderInstallFailed(
        errorCode: Int,
        recoveryIntent: Intent?,
    ) {
        val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        // Resolvable errors show the Play services dialog, and the result comes back through
        // onActivityResult with RC_REQUEST_PLAY_SERVICES. Other errors go straight to
        // handleProviderFailure.
        if (googleApiAvailability.isUserResolvableError(errorCode)) {
            googleApiAvailability.showErrorDialogFragment(
                this@SplashActivity,
                errorCode,
                RC_REQUEST_PLAY_SERVICES,
            ) { onErrorDialogDismissed(this, it) }
        } else {
            handleProviderFailure()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code for this request continues. The app starts, and a provider install retry
        // is flagged for onPostResume.
        if (requestCode == RC_REQUEST_PLAY_SERVICES) {
            resolutionRequested = true
            startTheApp()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        ViewHooks.getMenuInflater(this).inflate(R.menu.menu_splash, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The settings item is consumed without any further action.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }

    override fun onPostResume() {
        super.onPostResume()
        // Retries the install only after a resolution. Resetting the flag afterwards limits the
        // retry to one.
        if (resolutionRequested) {
            ProviderInstaller.installIfNeededAsync(this, this)
        }
        resolutionRequested = false
    }
}
