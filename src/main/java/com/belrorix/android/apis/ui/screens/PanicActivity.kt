/*
 * Hosts the panic flow on screen. It swaps between a countdown fragment and a panic fragment to
 * match the state of the PanicModel instance, and closes itself when that state maps to neither.
 * State changes arrive through a listener that is attached in onResume and removed in onPause, and
 * each change goes through setFragment on the main thread. Fragments report back through an event
 * handler passed by weak reference. A network observer, registered in onCreate and unregistered in
 * onDestroy, pauses or resumes video and shows a connection dialog.
 */
package com.belrorix.android.apis.ui.screens

import com.sydalio.android.ViewHooks
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.localization.LocalizedStrings
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.sos.presentation.SosViewModel
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.communication.ConnectivityStatus
import com.belrorix.android.apis.model.panic.BasePanicStateListener
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.panic.PanicState
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import foreground.ForegroundTracker
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class PanicActivity : AppCompatActivity() {

    companion object Launcher {
        fun createCountdownBundle() = Bundle().also { bundle ->
            bundle.putString("BeginWith", "Countdown")
        }

        /**
         * With reuseTask true, NEW_TASK lets a non-activity context launch the activity, and
         * SINGLE_TOP routes the launch to an existing top instance through onNewIntent. With
         * reuseTask false, CLEAR_TOP removes any activities above an existing instance.
         */
        fun createIntent(context: Context, bundle: Bundle, reuseTask: Boolean) = Intent(context, PanicActivity::class.java)
            .putExtra("ParametersBundle", bundle)
            .setFlags(
                if (reuseTask)
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                else
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
    }

    private enum class Screen {
        NONE,
        COUNTDOWN,
        PANIC
    }

    private val stateListener = PanicStateListener()
    private val fragmentListener = FragmentEventHandler(this)
    /**
     * Null means no fragment has been shown yet, which is different from NONE. It also becomes
     * null again after a failed transaction, so the next setFragment call does not skip and
     * retries.
     */
    private var currentScreen: Screen? = null
    private val handled = AtomicBoolean(false)
    private val networkGauge = NetworkGauge()

    private val modelLazy = lazy { PanicModel.getInstance(this) }
    private fun resolveModel() = modelLazy.value

    private val sosViewModelLazy = viewModel<SosViewModel>()

    override fun onBackPressed() {
        //nothing
    }

    /**
     * A null state, or any state not listed here, maps to NONE, and setFragment then finishes the
     * activity.
     */
    private val PanicState?.screen: Screen
        get() = when (this) {
            PanicState.COUNTDOWN, PanicState.MOVING_TO_PANIC, PanicState.BRACING_FOR_PANIC -> Screen.COUNTDOWN
            PanicState.PANIC, PanicState.MOVING_TO_ROUTINE -> Screen.PANIC
            else -> Screen.NONE
        }

    private fun setFragment(state: PanicState?) {
        lifecycleScope.launch(Dispatchers.Main) {
            // When no state is passed, the model's current state is read at run time, after the
            // coroutine is dispatched.
            val currentState = state ?: resolveModel()?.state
            // This skip makes repeated notifications for the same screen cheap, for example
            // COUNTDOWN followed by BRACING_FOR_PANIC. Because both map to COUNTDOWN, the
            // countdown fragment is not switched to BRACE mode.
            if (currentState.screen == currentScreen) return@launch //already set
            if (isFinishing) return@launch  //too late

            val newScreen = currentState.screen
            // The model's isInPanic check takes priority, so the panic fragment is shown even when
            // the passed state maps to COUNTDOWN. currentScreen still records the mapped screen,
            // not the fragment type.
            val (fragment: CustomArgsFragment, tag: String) = if (resolveModel()?.isInPanic() == true || newScreen == Screen.PANIC)
                PanicStateFragment() to "PanicFragmentTag"
            else if (newScreen == Screen.COUNTDOWN)
                (PanicCountdownFragment().withMode(
                    if (currentState == PanicState.BRACING_FOR_PANIC) PanicCountdownFragment.Mode.BRACE else PanicCountdownFragment.Mode.NORMAL
                ) to "CountdownFragmentTag")
            else {
                finish()
                return@launch
            }
            // stays null when the fragment could not be shown
            var shownScreen: Screen? = null
            try {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.panicMasterLayout, fragment, tag)
                    .commit()
                // The fragment receives the state name, or "NoState" when the state is null, along
                // with the shared event handler held only weakly.
                fragment.setCustomArgs(currentState?.name ?: "NoState", WeakReference(fragmentListener))
                shownScreen = newScreen
            } catch (e: Exception) {
            }
            // If replace or commit throws, currentScreen is set to null rather than left at its
            // old value.
            currentScreen = shownScreen
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewHooks.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handled.set(false)
        // The activity is locked to portrait before the layout is inflated, so the layout is only
        // ever shown in portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.panic_activity_layout)

        (intent?.getBundleExtra("ParametersBundle")?.getString("BeginWith"))?.also { beginWith ->
            when (beginWith) {
                "Countdown" -> {
                    // A countdown request finishes the activity at once if the model is
                    // unavailable or startCountdown reports failure.
                    resolveModel()?.run {
                        if (startCountdown().not())
                            finish()
                    } ?: finish()
                }
            }
        }

        NotificationsWrapper.initNotifications(this)

        CommunicationMonitor.register(networkGauge)

        // This up report pairs with the down report in onDestroy.
        PanicShell.getInstance(this).reportPanicActivityIsUp(this)
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    override fun onDestroy() {
        PanicShell.getInstance(this).reportPanicActivityIsDown()
        CommunicationMonitor.unregister(networkGauge)

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent makes later reads of intent see the new extras. BeginWith is only
        // acted on in onCreate, though.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // While paused the activity gets no state callbacks, so onResume has to resynchronise.
        resolveModel()?.removeOnStateChange(stateListener)
    }

    override fun onResume() {
        super.onResume()

        // The listener is re-attached, and the current state is applied right away, to cover any
        // changes missed while paused.
        resolveModel()?.addOnStateChange(stateListener)

        setFragment(resolveModel()?.state)

        PanicShell.getInstance(this).startVideoIfNeeded(false)
    }

    override fun onStart() {
        super.onStart()
        ForegroundTracker.activityStarted()
    }

    override fun onStop() {
        super.onStop()
        ForegroundTracker.activityStopped()
    }

    private inner class PanicStateListener : BasePanicStateListener() {
        override fun onCountdown(oldState: PanicState) {
            handleStateChange(PanicState.COUNTDOWN)
        }

        override fun onIdle(oldState: PanicState) {
            // The state is read again from the model instead of assuming idle. A non-screen state
            // then reaches the NONE branch and finishes the activity.
            setFragment(resolveModel()?.state)
        }

        override fun onPanic(oldState: PanicState) {
            handleStateChange(PanicState.PANIC)
        }

        override fun sosWithIncidentId(incidentId: Long) {
            handleStateChange(PanicState.PANIC)
        }
    }


    private fun handleStateChange(state: PanicState) {
        setFragment(state)
    }

    // Handles events sent by the countdown and panic fragments
    private class FragmentEventHandler(private val activity: Activity) : FragmentEventListener {
        /**
         * Event types not listed here are ignored. Dismiss events close the activity, and the
         * video events go to PanicShell.
         */
        override fun onFragmentEvent(fragment: Fragment, eventType: String, eventArgs: Bundle?) {
            when (eventType) {
                "CountdownDismissed" -> activity.finish()
                "ApprovedDismiss" -> activity.finish()
                "FlipCamera" -> PanicShell.getInstance(activity).flipVideoCamera()
                "StartVideo" -> PanicShell.getInstance(activity).startVideoIfNeeded(true)
                "StopVideo" -> PanicShell.getInstance(activity).stopVideoRecording(true)
            }
        }
    }

    private inner class NetworkGauge : CommunicationMonitor.NetworkEvents {
        /**
         * This field holds at most one connection-error dialog at a time. It is cleared when the
         * dialog is dismissed.
         */
        var dialog: AlertDialog? = null

        override fun onNetworkConnectivityChange(connectivityStatus: ConnectivityStatus) {
            // Only SERVER_REACHABLE counts as recovery. Every other status stops video recording
            // and raises the error dialog.
            if (connectivityStatus == ConnectivityStatus.SERVER_REACHABLE) {
                // The UI work runs in lifecycleScope on Main, so queued dialog work is cancelled
                // once the activity is destroyed.
                lifecycleScope.launch(Dispatchers.Main) {
                    try {
                        dialog?.dismiss()
                        dialog = null
                    } catch (e: Exception) {
                    }
                }
                PanicShell.getInstance(this@PanicActivity).startVideoIfNeeded(false)
            } else {
                PanicShell.getInstance(this@PanicActivity).stopVideoRecording(false)
                lifecycleScope.launch(Dispatchers.Main) {
                    try {
                        // Repeated outage events while the dialog is still visible do not stack a
                        // second dialog.
                        if (dialog?.isShowing == true) return@launch

                        dialog = ViewHooks.setPositiveButtonDialog(
                            AlertDialog.Builder(this@PanicActivity).setMessage(LocalizedStrings.getStringFromContextRef(R.string.sosConnectionError))
                                .setTitle(LocalizedStrings.getStringFromContextRef(R.string.connectionError)),
                            android.R.string.ok
                        ) { _, _ -> }.setOnDismissListener { dialog = null }.create()

                        dialog?.show()

                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
