/*
 * ActivityEventHandler connects requests from the JavaScript bridge to native work in
 * MainActivity: screen navigation, incident state changes, emergency dialing, user-detail refresh,
 * live video and photo capture. Each request kind is handled by its own JsCallback object, built
 * once from the activity and a weak reference to the fragment listener. registerCallbacks binds
 * these objects under string names in the JsPluginRegister taken from CallbackRegistry in init,
 * and unregisterCallbacks removes the same name and object pairs. Navigation requests go through
 * the companion's showScreen, then createFragment, then replaceFragment, which keeps a fragment's
 * tag, back-stack name and ScreenNames name equal. Video-state changes reach
 * LivestreamErrorHandler, and capture requests reach the shared CameraDriver, whose state the host
 * saves and restores through this class.
 */
package com.belrorix.android.apis.jsbridge.event_handlers

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.phone.PhoneDialer
import com.belrorix.android.apis.R
import com.belrorix.android.apis.controllers.videocontroller.VideoController
import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.controllers.videocontroller.VideoStateStore
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.features.reporter.ui.ReporterFragment
import com.belrorix.android.apis.features.reporter.utils.fromHtml
import com.belrorix.android.apis.features.updates.ui.UserUpdateFragment
import com.belrorix.android.apis.jsbridge.event_handlers.countdown_panic.CountDownPanicHandler
import com.belrorix.android.apis.jsbridge.plugins.CameraPlugin
import com.belrorix.android.apis.jsbridge.plugins.JsCallback
import com.belrorix.android.apis.jsbridge.plugins.JsPluginRegister
import com.belrorix.android.apis.jsbridge.plugins.NFPlugin
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.communication.ConnectivityStatus
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.fetchers.UserDetailsFetcher
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar
import com.belrorix.android.apis.model.mission.IncidentStateActions
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.pushnotifications.PushIncidentBehaviourRules
import com.belrorix.android.apis.model.systemstate.AutoOnSceneEngine
import com.belrorix.android.apis.subsystems.messagesubsystem.MessageFrameFragment
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.FragmentEventListener
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.ui.screens.JournalFragment
import com.belrorix.android.apis.ui.screens.JournalMapFragment
import com.belrorix.android.apis.ui.screens.MainActivity
import com.belrorix.android.apis.ui.screens.ResponderFragment
import com.belrorix.android.apis.ui.screens.WebViewFragment
import com.belrorix.android.apis.ui.screens.dashboard.DashboardV2Fragment
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.camera.CameraDriver
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JobManager
import time.Clock
import java.lang.ref.WeakReference
import json.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Holds exactly one callback instance per field, so the registration and unregistration calls can
 * pass the identical object for each request name.
 */
class ActivityEventHandler(activity: MainActivity, fragmentCallback: FragmentEventListener) : KoinComponent {

    companion object {
        /**
         * Returns without any effect when the activity is finishing, toScreen is null, or
         * createFragment has no fragment for the screen. All exceptions, including a failed
         * transaction, are swallowed, so a failure leaves the current screen as it was.
         * selfDispatch is compared with true, so null counts as false.
         */
        fun showScreen(toScreen: ScreenNames?, incidentId: Long, postScreenAction: String?, activity: AppCompatActivity, listenerRef: WeakReference<FragmentEventListener>, selfDispatch: Boolean? = false) {
            try {
                if (activity.isFinishing || toScreen == null) {
                    return
                }

                val fragment = createFragment(toScreen, listenerRef)

                fragment?.let {
                    // With exactly two back-stack entries, a dashboard request pops the top entry
                    // instead of adding a new dashboard, and the fragment just created is
                    // discarded. postScreenAction is also skipped on this path.
                    if (toScreen == ScreenNames.DASHBOARD && activity.supportFragmentManager.backStackEntryCount == 2) {
                        activity.supportFragmentManager.popBackStack()
                        return
                    }

                    // Only a responder screen with a positive incidentId gets an incident bundle;
                    // with an id of 0 or less the responder opens with no arguments.
                    if (toScreen == ScreenNames.RESPONDER && incidentId > 0) {
                        val configuration = ConfigurationStore.getInstance()
                        fragment.arguments = IntentFactory.createIncidentBundle(configuration.orgId, configuration.userId, incidentId);
                        if (selfDispatch == true) {
                            // The extra flag is added to the bundle just assigned, so it reaches
                            // the fragment only together with the incident arguments.
                            fragment.arguments?.apply { putBoolean("incidentOpenedBySelfDispatch", true) }
                        }
                    }

                    replaceFragment(toScreen, activity, fragment)

                    // The dial runs on the main thread after a 10 ms delay, once the transaction
                    // has been queued; a null action makes dialFromUrl return at once.
                    JobManager.postMain( { dialFromUrl(activity, postScreenAction) }, 10)
                }
            } catch (e: Exception) {
                // eat exceptions
            }
        }

        /**
         * Splits on ':' and drops empty pieces, then dials the second piece only when the first is
         * "tel" in any letter case. For example, "tel:123" and "tel::123" both dial "123", and
         * "TEL:+1:2" dials "+1" and ignores the rest. A bare "tel" makes parts[1] throw, and the
         * exception is swallowed.
         */
        private fun dialFromUrl(context: Activity, url: String?) {
            if (url == null) return
            val parts = url.split(":").filter { it.isNotEmpty() }.toTypedArray()
            try {
                val scheme = parts[0]
                val destination = parts[1]
                if (scheme.equals("tel", ignoreCase = true)) {
                    PhoneDialer.dialNumber(context, destination)
                }
            } catch (e: Exception) {
                // Eat Exception
            }
        }

        /**
         * Popping inclusive by the screen's name removes any earlier instance of the same screen
         * and every entry above it. The new fragment is then added, not replaced, so the screens
         * below stay attached under it. The tag and back-stack name are both toScreen.name, and
         * closeHostingScreen and isReporterShowing look fragments up by that name.
         */
        private fun replaceFragment(toScreen: ScreenNames, context: AppCompatActivity, screenFragment: Fragment) {
            val manager = context.supportFragmentManager
            manager.popBackStack(toScreen.name, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)

            manager.beginTransaction()
                    .add(R.id.mainContentContainer, screenFragment, toScreen.name)
                    .addToBackStack(toScreen.name)
                    .commit()
        }

        /**
         * Maps seven screens to new fragments that carry the screen's name and the listener
         * reference. Any other value, null included, gives null, which makes showScreen and
         * closeHostingScreen do nothing.
         */
        private fun createFragment(toScreen: ScreenNames?, callback: WeakReference<FragmentEventListener>): CustomArgsFragment? = when (toScreen) {
            ScreenNames.DASHBOARD -> DashboardV2Fragment().setCustomArgs(toScreen.name, callback)
            ScreenNames.INCIDENTS -> JournalFragment().setCustomArgs(toScreen.name, callback)
            ScreenNames.INCIDENTS_MAP -> JournalMapFragment().setCustomArgs(toScreen.name, callback)
            ScreenNames.MESSAGES -> MessageFrameFragment().setCustomArgs(toScreen.name, callback)
            ScreenNames.REPORTER -> ReporterFragment().setCustomArgs(toScreen.name, callback)
            ScreenNames.UPDATE -> UserUpdateFragment().setCustomArgs(toScreen.name, callback)
            ScreenNames.RESPONDER -> ResponderFragment().setCustomArgs(toScreen.name, callback)
            else -> null
        }
    }

    private val mainActivity: MainActivity = activity
    /**
     * Resolved through Koin on first use of notificationsWrapper, not when the handler is built.
     */
    private val notificationsWrapperLazy : Lazy<NotificationsWrapper> = inject<NotificationsWrapper>()
    private val notificationsWrapper : NotificationsWrapper get() = notificationsWrapperLazy.value
    /**
     * Nullable, so each register and unregister call is skipped while no register is present.
     */
    private var jsPluginRegister: JsPluginRegister? = null
    /**
     * The callbacks hold the fragment listener through a WeakReference, so being kept by the
     * plugin register does not keep the listener reachable.
     */
    private val closeHostingCallback: JsCallback = CloseHostingScreenCallback(activity, WeakReference(fragmentCallback))
    private val switchScreenCallback: JsCallback = SwitchScreenCallback(activity, WeakReference(fragmentCallback))
    private val captureCallback: JsCallback = CaptureRequestDelegate(activity)
    private val captureCallbackAlt: JsCallback = CaptureRequestDelegate(activity)
    private val incidentStatusCallback: JsCallback = IncidentChangeCallback(activity)
    private val jsEventCallback: JsCallback = JSEventDelegate(activity, WeakReference(fragmentCallback))
    private val dispatchCenterCallback: JsCallback = PanicCallback(activity)
    private val userMobilityCallback: JsCallback = RefreshUserDetailsCallback(activity)
    /**
     * One driver shared by the capture callback, activity-result routing and state save and
     * restore, so size and quality set for one request stay set for the next.
     */
    private val cameraDriver = CameraDriver(activity)
    /**
     * Receives state changes only between registerCallbacks and unregisterCallbacks.
     */
    private val videoStateListener: VideoStateStore.VideoStateListener = LivestreamErrorHandler(activity)
    private val networkEvents = NetworkEventListener()

    init {
        // The result is cast without a check, so anything other than a JsPluginRegister makes the
        // constructor throw ClassCastException.
        jsPluginRegister = CallbackRegistry.instance.register("JSPlugin", JsPluginRegister::class.java) as JsPluginRegister
    }

    /**
     * Expects requestData[0] to be a Long incident id and an optional requestData[1] to be an Int
     * state, which defaults to -1. Any other types throw, the exception is swallowed, and nothing
     * happens.
     */
    private inner class IncidentChangeCallback(private val activity: AppCompatActivity) : JsCallback {
        override fun jsCallback(requestName: String, vararg requestData: Any?) {
            try {
                val incidentId = requestData[0] as Long
                var incidentStateId = -1
                if (requestData.size >= 2) {
                    incidentStateId = requestData[1] as Int
                }
                // The notification is cancelled through JobManager.runMain, while the registrar
                // event below is raised on the thread that made the callback.
                JobManager.runMain { notificationsWrapper.cancelIncident(incidentId) }
                IncidentChangeRegistrar.call(IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CHANGE, incidentId, incidentStateId)
            } catch (e: Exception) {
                // Eat exceptions
            }
        }
    }

    /**
     * Switches screens on the main thread using a NFPlugin.SwitchToScreenArguments taken from
     * requestData[0]. This path never passes selfDispatch, so it keeps the default false.
     */
    private class SwitchScreenCallback(private val activity: AppCompatActivity, private val listenerRef: WeakReference<FragmentEventListener>) : JsCallback {
        override fun jsCallback(requestName: String, vararg requestData: Any?) {
            JobManager.runMain { switchToScreen(requestData) }
        }

        /**
         * No exception handling here, so a wrong argument type fails inside the runMain block and
         * not in showScreen's try.
         */
        private fun switchToScreen(requestData: Array<out Any?>) {
            val request = requestData[0] as NFPlugin.SwitchToScreenArguments
            val toScreen = request.toScreen
            val incidentId = request.incidentId
            val postAction = request.postAction
            showScreen(toScreen, incidentId, postAction, activity, listenerRef)
        }
    }

    private class CloseHostingScreenCallback(private val activity: AppCompatActivity, private val listenerRef: WeakReference<FragmentEventListener>) : JsCallback {
        override fun jsCallback(requestName: String, vararg requestData: Any?) {
            JobManager.runMain { closeHostingScreen() }
        }

        /**
         * With two or more back-stack entries, the top one is popped. With one entry, the screen
         * is rebuilt in place, so the container is never left empty. For example, with the stack
         * [DASHBOARD], the fragment tagged DASHBOARD is cast to WebViewFragment, a fresh
         * DashboardV2Fragment gets its arguments and replaces it, and the back stack keeps its
         * single entry. With zero entries, getBackStackEntryAt throws; a failed cast or an unknown
         * name in valueOf also throws; each of these is swallowed.
         */
        private fun closeHostingScreen() {
            if (activity.isFinishing) {
                return
            }
            val manager = activity.supportFragmentManager
            if (manager.backStackEntryCount > 1) {
                manager.popBackStack()
            } else {
                try {
                    val backStackEntry = manager.getBackStackEntryAt(0)
                    val fragment = manager.findFragmentByTag(backStackEntry.name) as WebViewFragment
                    val toScreen = ScreenNames.valueOf(fragment.name)
                    val currentArgs = fragment.arguments

                    val replaceFragment = createFragment(toScreen, listenerRef)

                    replaceFragment?.let {
                        it.arguments = currentArgs
                        manager.beginTransaction()
                                .replace(R.id.mainContentContainer, it, toScreen.name)
                                .commit()
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }

    /**
     * Ignores the request data; when PanicModel.getInstance returns null, nothing is dialed.
     */
    private class PanicCallback(private val activity: AppCompatActivity) : JsCallback {
        override fun jsCallback(requestName: String, vararg requestData: Any?) {
            JobManager.runMain { dialEmergency() }
        }

        private fun dialEmergency() {
            val panicModel = PanicModel.getInstance(activity)
            panicModel?.dialEmergencyNumber()
        }

    }

    /**
     * Runs on the calling thread with a new fetcher on each request and ignores the request data.
     */
    private class RefreshUserDetailsCallback(private val activity: AppCompatActivity) : JsCallback {
        override fun jsCallback(requestName: String, vararg requestData: Any?) {
            val fetcher = UserDetailsFetcher()
            fetcher.refreshUserDetails(activity)
        }
    }

    /**
     * Shows or removes the live-video viewfinder overlay as video state changes, and shows an
     * alert when streaming stops after an error.
     */
    private class LivestreamErrorHandler(private val activity: AppCompatActivity) : VideoStateStore.VideoStateListener {
        private val isReporterShowing: Boolean
            get() {
                val fragments = activity.supportFragmentManager.fragments
                val fragment = fragments.lastOrNull { fragment: Fragment -> fragment.tag != "com.bumptech.glide.manager" && fragment.tag != "ViewFinderFragment" } as? CustomArgsFragment
                return (fragment != null && fragment.isVisible && fragment.name == ScreenNames.REPORTER.name)
            }

        override fun onStateChange(state: VideoState) {
            // State changes are ignored unless PanicShell reports idle.
            if (PanicShell.getInstance(activity).isIdle()) {
                handleState(state, activity)
            }
        }

        /**
         * Does nothing while the reporter screen is showing. While VideoStateStore is active, the
         * viewfinder is shown in overlayLayout whatever the state is. When inactive, only IDLE,
         * STOPPING_VIDEO and AFTER_ERROR remove it, and any other state leaves the overlay as it
         * is.
         */
        private fun handleState(state: VideoState, activity: AppCompatActivity) {
            if (isReporterShowing) {
                return
            }
            val controller = VideoController()
            if (VideoStateStore.isActive()) {
                controller.showViewFinder(activity, R.id.overlayLayout)

            } else if (state == VideoState.IDLE || state == VideoState.STOPPING_VIDEO || state == VideoState.AFTER_ERROR) {
                removeViewFinder(activity, state)
            }
        }

        /**
         * Runs on the main thread through JobManager.runMain. The fragment tagged
         * "ViewFinderFragment" is removed only if it is found; a failing commit, such as one after
         * state is saved, is printed and does not stop the alert step. Only AFTER_ERROR shows the
         * alert.
         */
        private fun removeViewFinder(activity: AppCompatActivity, state: VideoState) {
            JobManager.runMain {
                val fragmentManager = activity.supportFragmentManager
                val currentFragment = fragmentManager.findFragmentByTag("ViewFinderFragment")
                if (currentFragment != null) {
                    try {
                        fragmentManager.beginTransaction().remove(currentFragment).commit()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                if (state == VideoState.AFTER_ERROR) showAlert(
                    ReporterAlert(
                        R.string.livestreamStoppedErrorTitle,
                        R.string.livestreamStoppedErrorBody,
                        R.string.ok,
                        R.string.cancel,
                        R.drawable.ic_livestream_error,
                        false,
                        true,
                        true,
                        {}
                    )
                )
            }

        }

        /**
         * Builds the dialog from reporter_generic_error and fills it from the alert's fields; -1
         * for body or icon hides that view. The dismiss action runs on every dismissal, including
         * the one each button handler starts. hasCloseButton == false makes the dialog
         * non-cancelable and hides the close control, and null is treated like true.
         */
        fun showAlert(reporterAlert: ReporterAlert) {
            val inflater = LayoutInflater.from(activity)
            val xmlView = inflater.inflate(R.layout.reporter_generic_error, null)
            val dialog = AlertDialog.Builder(activity)
                    .setView(xmlView)
                    .create()
            reporterAlert.dismissAction?.apply {
                dialog.setOnDismissListener {
                    this()
                }
            }
            if (reporterAlert.hasCloseButton == false) {
                dialog.setCancelable(false)
            }
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            xmlView.findViewById<TextView>(R.id.errorTitleTextView).text = fromHtml(xmlView.context, reporterAlert.title) // errorTitleTextView
            xmlView.findViewById<TextView>(R.id.errorTitleTextView).setTextColor(xmlView.resources.getColor(if (reporterAlert.hasRedTitle == true) R.color.reporterErrorTitleRedTextColor else R.color.reporterErrorTitleRegularTextColor, null)) // errorTitleTextView
            if (reporterAlert.body != -1) {
                // Appends ": extraBody" when it is present, then formats with value. For example,
                // a body of "Failed %s", an extraBody of "timeout" and a value of "upload" give
                // "Failed upload: timeout".
                val fullString: String = fromHtml(xmlView.context, reporterAlert.body).toString() + if (reporterAlert.extraBody != null) ": " + reporterAlert.extraBody else ""
                val formattedMessage = if (reporterAlert.value != null) String.format(fullString, reporterAlert.value) else fullString
                xmlView.findViewById<TextView>(R.id.errorBodyTextView).text = formattedMessage // errorBodyTextView
            } else {
                xmlView.findViewById<TextView>(R.id.errorBodyTextView).visibility = View.GONE // errorBodyTextView
            }
            if (reporterAlert.icon != -1) {
                xmlView.findViewById<ImageView>(R.id.errorImageView).setImageResource(reporterAlert.icon) // errorImageView
            } else {
                xmlView.findViewById<ImageView>(R.id.errorImageView).visibility = View.GONE // errorImageView
            }
            xmlView.findViewById<View>(R.id.closeViewGroup).setOnClickListener { v: View? -> onCloseClicked(dialog, v!!) } // closeViewGroup
            xmlView.findViewById<View>(R.id.closeViewGroup).visibility = if (reporterAlert.hasCloseButton == false) View.INVISIBLE else View.VISIBLE // closeViewGroup
            // The two visibility rules choose the button layout. With hasNoButton true or null and
            // no other, the single yes is hidden and the yes/no container is shown. With
            // hasNoButton false and no other, only the single yes is shown. With other set, both
            // are shown, and the container's yes is hidden below.
            xmlView.findViewById<TextView>(R.id.yesSingleTextView).visibility = if (reporterAlert.hasNoButton != false && reporterAlert.other == null) View.GONE else View.VISIBLE
            xmlView.findViewById<ViewGroup>(R.id.buttonsContainerViewGroup).visibility = if (reporterAlert.hasNoButton == false && reporterAlert.other == null) View.GONE else View.VISIBLE
            val yesSingleTextView = xmlView.findViewById<TextView>(R.id.yesSingleTextView)
            yesSingleTextView.text = fromHtml(yesSingleTextView.context, reporterAlert.yes)
            yesSingleTextView.setOnClickListener { v: View? -> onYesSingleClicked(dialog, reporterAlert, v!!) }
            val noTextView = xmlView.findViewById<TextView>(R.id.noTextView) // noTextView
            noTextView.text = fromHtml(noTextView.context, reporterAlert.no)
            // The no button is always made visible, so it shows whenever its container does.
            noTextView.visibility = View.VISIBLE
            noTextView.setOnClickListener { v: View? -> onNoClicked(dialog, reporterAlert, v!!) }
            val yesTextView = xmlView.findViewById<TextView>(R.id.yesTextView)
            // The container's yes and its separator are hidden whenever an "other" button is used.
            // Both yes views show the same text and run yesAction.
            yesTextView.visibility = if (reporterAlert.other == null) View.VISIBLE else View.GONE
            xmlView.findViewById<View>(R.id.buttonsContainerViewGroupSeparator).visibility = yesTextView.visibility
            yesTextView.text = fromHtml(yesTextView.context, reporterAlert.yes)
            yesTextView.setOnClickListener { v: View? -> onYesClicked(dialog, reporterAlert, v!!) }
            if (reporterAlert.other != null) {
                val otherSingleTextView = xmlView.findViewById<TextView>(R.id.otherSingleTextView)
                otherSingleTextView.visibility = View.VISIBLE
                otherSingleTextView.text = fromHtml(otherSingleTextView.context, reporterAlert.other)
                otherSingleTextView.setOnClickListener { v: View? -> onOtherClicked(dialog, reporterAlert, v!!) }
            }
            dialog.show()
        }

        /**
         * Each click handler closes the dialog and then runs the action that matches its button,
         * if one is set; with a null action the click only closes the dialog.
         */
        private fun onYesSingleClicked(dialog: AlertDialog, reporterAlert: ReporterAlert, view: View) {
            dialog.dismiss()
            if (reporterAlert.yesAction != null) {
                reporterAlert.yesAction.invoke()
            }
        }

        /**
         * Only closes the dialog; it runs no alert action, though the dismiss listener still
         * fires.
         */
        private fun onCloseClicked(dialog: AlertDialog, view: View) {
            dialog.dismiss()
        }

        /**
         * Closes the dialog and then runs otherAction, if one is set.
         */
        private fun onOtherClicked(dialog: AlertDialog, reporterAlert: ReporterAlert, view: View) {
            dialog.dismiss()
            if (reporterAlert.otherAction != null) {
                reporterAlert.otherAction.invoke()
            }
        }

        /**
         * Closes the dialog and then runs yesAction, if one is set, just as the single yes button
         * does.
         */
        private fun onYesClicked(dialog: AlertDialog, reporterAlert: ReporterAlert, view: View) {
            dialog.dismiss()
            if (reporterAlert.yesAction != null) {
                reporterAlert.yesAction.invoke()
            }
        }

        /**
         * Closes the dialog and then runs noAction, if one is set.
         */
        private fun onNoClicked(dialog: AlertDialog, reporterAlert: ReporterAlert, view: View) {
            dialog.dismiss()
            if (reporterAlert.noAction != null) {
                reporterAlert.noAction.invoke()
            }
        }

    }

    /**
     * Registered for both "reportEvent" and "logMessage". requestData[0] must be a JsonParser.
     * Both the event name and the case labels are lowercased, so matching ignores letter case. A
     * missing name becomes "none", and it and any other unknown name are ignored.
     */
    private inner class JSEventDelegate(private val hostingActivity: AppCompatActivity, private val listenerRef: WeakReference<FragmentEventListener>) : JsCallback {
        override fun jsCallback(requestName: String, vararg requestData: Any?) {
            val parser = requestData[0] as JsonParser
            val name = parser.getStringOrDefault("name", "None").lowercase()
            when (name) {
                "CameraClickedWithData".lowercase() -> handleCameraClick(parser, hostingActivity)
                "InScreen".lowercase() -> handleInScreen(parser, hostingActivity)
                "AutoOnScene".lowercase() -> handleAutoOnScene(parser, hostingActivity)
                "SelfDispatch".lowercase() -> onSelfDispatch(parser, hostingActivity)
                "CancelIncident".lowercase() -> handleCancelIncident(parser)
            }
        }

        /**
         * "toggle" or "start" with a positive incidentId drive the video; anything else stops it.
         * For example, type "toggle" with incidentId 0 calls stopVideo. A null type compares
         * unequal through Kotlin's nullable String.equals, so it also stops.
         */
        private fun handleCameraClick(parser: JsonParser, activity: Activity) {
            val valueParser = parser.getParser("value")
            val incidentId = valueParser.getInt("incidentId", -1)
            val type = valueParser.getString("type")
            val controller = VideoController()
            if (type.equals("toggle", ignoreCase = true) && incidentId > 0) {
                controller.isInitialising(activity)
                controller.toggleVideo(activity, incidentId.toLong())
            } else if (type.equals("start", ignoreCase = true) && incidentId > 0) {
                controller.startVideo(activity, incidentId.toLong())
            } else {
                controller.stopVideo(activity)
            }
        }

        /**
         * The id is read from "IncidentID", not "incidentId". A missing key passes -1 to the
         * registrar as it is, with state -1.
         */
        private fun handleCancelIncident(parser: JsonParser) {
            val valueParser = parser.getParser("value")
            val incidentId = valueParser.getLong("IncidentID", -1)
            IncidentChangeRegistrar.call(IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CLOSE, incidentId, -1)
        }

        /**
         * Cancels the incident's notification only for the "responder" screen with a positive id,
         * on the calling thread.
         */
        private fun handleInScreen(parser: JsonParser, activity: Activity) {
            val valueParser = parser.getParser("value")
            val screenName = valueParser.getString("screenName")
            val incidentId = valueParser.getInt("incidentId", -1)
            if ((screenName.equals("responder", ignoreCase = true) && incidentId > 0)) {
                notificationsWrapper.cancelIncident(incidentId.toLong())
            }
        }

        /**
         * A missing coordinate defaults to -1000, which the -500 threshold tells apart from any
         * real latitude or longitude. For example, a missing "lat" leaves -1000, which fails the
         * check, so no geo guard is set. The location is stamped with Clock.now().
         */
        private fun handleAutoOnScene(parser: JsonParser, activity: Activity) {
            val valueParser = parser.getParser("value")
            val incidentId = valueParser.getInt("incidentId", -1)
            val currentGuard = Location("NFGeoGuard")
            currentGuard.latitude = valueParser.getDouble("lat", -1000.0)
            currentGuard.longitude = valueParser.getDouble("lon", -1000.0)
            currentGuard.time = Clock.now()
            if (incidentId > 0 && currentGuard.longitude > -500 && currentGuard.latitude > -500) {
                AutoOnSceneEngine.getInstance(activity).setGeoGuardForIncident(incidentId.toLong(), currentGuard)
            }
        }

        /**
         * Works only for a positive id from "IncidentID", and records the NO_NOTIFICATION rule for
         * the incident before anything else. The acknowledge report is handed to the incident's
         * IncidentStateActions thread, while the rest runs on the UI.
         */
        private fun onSelfDispatch(parser: JsonParser, activity: AppCompatActivity) {
            val valueParser = parser.getParser("value")
            val incidentId = valueParser.getLong("IncidentID", -1)
            if (incidentId > 0) {
                PushIncidentBehaviourRules.instance.rule(incidentId, PushIncidentBehaviourRules.Rules.NO_NOTIFICATION, true)
                launchUI {
                    IncidentStateActions.threadFor(incidentId).post { reportIncidentState(activity, incidentId) }
                    try {
                        notificationsWrapper.cancelIncident(incidentId)
                        // Pops REPORTER and everything above it. The responder is opened on this
                        // looper 200 ms later, giving the queued pop time to run, and with
                        // selfDispatch true so its arguments carry incidentOpenedBySelfDispatch.
                        activity.supportFragmentManager.popBackStack("REPORTER", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        Handler().postDelayed({ openResponder(incidentId, activity) }, 200.toLong())
                    } catch (e: Exception) {
                        // don't care.
                    }
                }
            }
        }

        /**
         * The countdown deadline is cleared only after the synchronous acknowledge report has
         * returned.
         */
        private fun reportIncidentState(activity: AppCompatActivity, incidentId: Long) {
            IncidentStateActions.reportStateSync(activity, incidentId, CommonConsts.StatusesInServer.ACKNOWLEDGE_EVENT)
            CountDownPanicHandler.getInstance().clearDeadline(incidentId)
        }

        private fun openResponder(incidentId: Long, activity: AppCompatActivity) {
            showScreen(ScreenNames.RESPONDER, incidentId, null, activity, listenerRef, true)
        }
    }

    /**
     * Routes an activity result to the shared camera driver and returns the driver's answer
     * unchanged.
     */
    fun handleActivityResult(activity: AppCompatActivity, requestCode: Int, resultCode: Int, intent: Intent): Boolean {
        return cameraDriver.handleActivityResult(activity, requestCode, resultCode, intent)
    }

    /**
     * A null bundle is ignored, so the driver keeps its current state.
     */
    fun restoreCameraState(data: Bundle?) {
        if (data == null) return
        cameraDriver.restoreState(data)
    }

    /**
     * A null bundle is ignored; otherwise the driver writes its state into the given bundle.
     */
    fun saveCameraState(state: Bundle?) {
        if (state == null) return
        cameraDriver.saveState(state)
    }

    /**
     * The names and objects here must match unregisterCallbacks pair for pair. The same
     * JSEventDelegate serves two names.
     */
    fun registerCallbacks() {
        jsPluginRegister?.register("closeHostingScreen", closeHostingCallback)
        jsPluginRegister?.register("switchToScreen", switchScreenCallback)
        jsPluginRegister?.register("setIncidentUserStatus", incidentStatusCallback)
        jsPluginRegister?.register("callDispatchCenter", dispatchCenterCallback)
        jsPluginRegister?.register("reportEvent", jsEventCallback)
        jsPluginRegister?.register("logMessage", jsEventCallback)
        jsPluginRegister?.register("setUserMobility", userMobilityCallback)
        jsPluginRegister?.register("CaptureAction", captureCallback)

        VideoStateStore.addListener(videoStateListener)

        CommunicationMonitor.register(networkEvents)
    }

    /**
     * Removes exactly the pairs registered above, and detaches the video and network listeners.
     */
    fun unregisterCallbacks() {
        jsPluginRegister?.unregister("closeHostingScreen", closeHostingCallback)
        jsPluginRegister?.unregister("switchToScreen", switchScreenCallback)
        jsPluginRegister?.unregister("setIncidentUserStatus", incidentStatusCallback)
        jsPluginRegister?.unregister("callDispatchCenter", dispatchCenterCallback)
        jsPluginRegister?.unregister("reportEvent", jsEventCallback)
        jsPluginRegister?.unregister("logMessage", jsEventCallback)
        jsPluginRegister?.unregister("setUserMobility", userMobilityCallback)
        jsPluginRegister?.unregister("CaptureAction", captureCallback)

        VideoStateStore.removeListener(videoStateListener)

        CommunicationMonitor.unregister(networkEvents)
    }

    /**
     * Asks for the camera permissions before starting a capture and then passes the request to the
     * shared CameraDriver.
     */
    private inner class CaptureRequestDelegate(private val activity: AppCompatActivity) : JsCallback {
        private val permissions: List<PermissionManager.Permission>
            get() {
                val permissions = mutableListOf(PermissionManager.Permission.CAMERA)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    permissions.add(PermissionManager.Permission.EXTERNAL_STORAGE)
                }
                return permissions
            }

        override fun jsCallback(requestName: String, vararg requestData: Any?) {
            // Runs in the activity's lifecycleScope on the main dispatcher. The earlier request
            // records are cleared before asking; if the first result is not granted, permission is
            // requested once more, and setup runs only if either request is granted.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                PermissionManager.instance.removeRequested(permissions)
                                                  .request(activity, "CaptureRequestDelegate", permissions).apply {
                                                      if (this == PackageManager.PERMISSION_GRANTED || PermissionManager.instance.request(activity, "CaptureRequestDelegate", permissions) == PackageManager.PERMISSION_GRANTED) {
                                                          setup(requestData)
                                                      }
                                                  }
            }
        }

        /**
         * Expects CameraPlugin.CameraParameters in requestData[0]. Size, quality and rotation are
         * set on the shared driver before the source is dispatched. sourceType 0 picks from the
         * gallery, 1 attaches the camera fragment, 3 previews urlPath, 9 resumes a capture, and
         * any other value, 2 included, shows the change-image dialog.
         */
        private fun setup(requestData: Array<out Any?>) {
            val cameraParameters = requestData[0] as CameraPlugin.CameraParameters
            cameraDriver
                .withSize(cameraParameters.targetWidth, cameraParameters.targetHeight)
                .withQuality(cameraParameters.quality)

            cameraDriver.setRotation(R.id.overlayLayout)

            when (cameraParameters.sourceType) {
                0 -> cameraDriver.launchGalleryPicker(activity, cameraParameters.id)
                1 -> cameraDriver.attachCameraFragment(activity, cameraParameters.id)
                3 -> cameraDriver.showPreview(activity, cameraParameters.id, cameraParameters.urlPath)
                9 -> cameraDriver.onResumeCapture(activity, cameraParameters.id)
                else -> cameraDriver.showChangeImageDialog(activity, cameraParameters.id)
            }
        }
    }

    private inner class NetworkEventListener : CommunicationMonitor.NetworkEvents {
        override fun onNetworkConnectivityChange(status: ConnectivityStatus) {
        }
    }
}
