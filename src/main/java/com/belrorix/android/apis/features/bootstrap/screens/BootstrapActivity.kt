/*
 * Shows a full-screen splash and uses the channel registration status to decide what happens
 * before the main screen opens. onCreate prepares the window and layout. onPostCreate then creates
 * the dialog helper and branches on the status: it navigates at once, starts the channels view
 * model and waits for login, or first shows an error dialog. Every branch ends in
 * navigateToMainActivity, which forwards the launch bundle taken from the incoming intent and
 * finishes this activity. In the error-dialog branches, navigation is wired only to the dialog's
 * yes action.
 */
package com.belrorix.android.apis.features.bootstrap.screens

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.RegistrationStatus
import com.belrorix.android.apis.features.channels.presentation.ChannelsViewModel
import com.belrorix.android.apis.features.channels.repo.ChannelState
import com.belrorix.android.apis.features.channels.repo.ChannelsRepo
import com.belrorix.android.apis.features.channels.ui.ChannelsHelper
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.ui.screens.IntentFactory
import org.koin.core.component.KoinComponent
import strings.ResourceStrings

@SuppressLint("LogNotTimber")
class BootstrapActivity : AppCompatActivity(), KoinComponent {

    /**
     * Hide the system bars; they show again transiently on swipe
     */
    private fun hideSystemUI() {
        // The controller acts on this window's decor view, so calling this before setContentView
        // still applies to the splash.
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Opens the main screen with the launch bundle and closes this one
     */
    private fun navigateToMainActivity() {
        // Here `intent` is still the activity's launch intent, because the local val with the same
        // name is declared on the next line. From that line on, `intent` means the new main-screen
        // intent.
        auxBundle = IntentFactory.extractLaunchBundle(intent)
        // setFlags replaces any flags that createMainIntent may have set, rather than adding to
        // them.
        val intent = IntentFactory.createMainIntent(this)
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(IntentFactory.attachLaunchBundle(intent, auxBundle))
        // Finishing removes the splash from the back stack, so pressing back from the main screen
        // does not return here.
        finish()
    }

    // -------------------------------------------------------------------------------------------

    /// p- counters/flags

    private var auxBundle: Bundle? = null

    // -------------------------------------------------------------------------------------------

    /// p- logging

    companion object {
        private const val LOG_TAG: String = "BootstrapActivity"
    }

    // -------------------------------------------------------------------------------------------

    /// p- Channels Data

    private val viewModel: ChannelsViewModel by viewModels()

    /**
     * This is assigned only in onPostCreate. Any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channelsHelper: ChannelsHelper

    // -------------------------------------------------------------------------------------------

    /// p- UI

    override fun attachBaseContext(newBase: Context?) =
        super.attachBaseContext(ViewHooks.wrapContext(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // UNSPECIFIED lets the system choose the orientation for the splash.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Content is laid out behind the system bars, so hiding them leaves no empty inset.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        hideSystemUI()

        setContentView(R.layout.activity_splash)
    }

    /**
     * The hook sees the name and attributes of every inflated view. The framework's own result is
     * returned unchanged.
     */
    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    /**
     * onPostCreate runs after onCreate and onStart, so the splash layout is already set before any
     * dialog is shown.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        channelsHelper = ChannelsHelper(this)
        // The status is read once. Unregistered and Unauthorized skip the view model and go
        // straight to the main screen.
        when (ChannelsRepo.registrationStatus) {
            RegistrationStatus.Unregistered,
            RegistrationStatus.Unauthorized -> navigateToMainActivity()
            // Unknown has no live status object. The extra body text comes from the message
            // resource of the Unknown status itself.
            RegistrationStatus.Unknown -> channelsHelper.showErrorDialog(
                ReporterAlert(
                    R.string.error,
                    R.string.channelFailedToInit,
                    R.string.ok,
                    R.string.cancel,
                    R.drawable.ic_general_error,
                    hasNoButton = false,
                    hasCloseButton = false,
                    yesAction = { navigateToMainActivity() },
                    extraBody = ResourceStrings.getString(this, RegistrationStatus.Unknown.message)
                )
            )
            // The returned LiveData is observed with this activity's lifecycle. Each emission is
            // checked: LoginSuccess navigates, and any other state shows the dialog again with
            // that emission's reason.
            RegistrationStatus.Registered -> viewModel.start().observe(this) { status ->
                when (status.channelState) {
                    ChannelState.LoginSuccess -> navigateToMainActivity()
                    else -> channelsHelper.showErrorDialog(
                        ReporterAlert(
                            R.string.error,
                            R.string.channelFailedToInit,
                            R.string.ok,
                            R.string.cancel,
                            R.drawable.ic_general_error,
                            hasNoButton = false,
                            hasCloseButton = false,
                            yesAction = { navigateToMainActivity() },
                            extraBody = status.reason
                        )
                    )
                }
            }
        }
    }
}
