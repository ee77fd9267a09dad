/*
 * Hosts the app's main screen: a toolbar-and-drawer shell whose fragment screens are switched
 * through one Navigators instance, with the first screen chosen at launch from saved state, a
 * go-to-screen intent, a panic launch bundle, or else the dashboard. onCreate first sends the user
 * to the permissions activity and finishes if permissions are still needed; otherwise it starts
 * the boot sequence once and registers push, configuration, shutdown and view-model listeners,
 * which onDestroy removes again. stateSaved is set in onSaveInstanceState and cleared in onCreate,
 * onRestoreInstanceState and onResume, and config-change and shutdown callbacks check it before
 * doing UI work. Panic state changes, push notifications, fragment events and shutdown events
 * arrive through listener objects held in fields and are routed to navigation, popups or finish().
 */
package com.belrorix.android.apis.ui.screens

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.belrorix.android.apis.R
import com.belrorix.android.apis.controllers.videocontroller.VideoController
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.common.Mail
import com.belrorix.android.apis.features.map.repo.SupervisorMapRepo
import com.belrorix.android.apis.features.permissions.utils.PermissionValuesUtil
import com.belrorix.android.apis.features.policies.presentation.PolicyViewModel
import com.belrorix.android.apis.features.proximity.location.DistancingNotifications
import com.belrorix.android.apis.features.quota.presentation.QuotaViewModel
import com.belrorix.android.apis.features.zoho.ZohoRepo
import com.belrorix.android.apis.features.zoho.ZohoViewModel
import com.belrorix.android.apis.jsbridge.event_handlers.ActivityEventHandler
import com.belrorix.android.apis.lifecycle.LifeCycleRegistrar
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import com.belrorix.android.apis.model.alert_model.AlertModel
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.lockpattern.LockPatternModel
import com.belrorix.android.apis.model.panic.BasePanicStateListener
import com.belrorix.android.apis.model.panic.EscortModel
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicState
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.model.pushnotifications.PushNotificationCallback
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsRegistrar
import com.belrorix.android.apis.ui.arguments.ScreenArguments
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.ui.notifications.PushPopupManager
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.ui.screens.dashboard.presentation.PanicViewModel
import com.belrorix.android.apis.ui.screens.main.MainViewModel
import com.belrorix.android.apis.ui.screens.menu_configs.MenuConfigsFactory
import com.belrorix.android.apis.ui.screens.navigators.Navigators
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.ui.screens.SosInstructionsFragment.Companion.toBundle
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.VerboseStopwatch
import app.http.headers.ifNull
import app.location3.ContextualFlag
import foreground.ForegroundTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.menu.BaseMenuController
import navigation.NavigationMenu
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.ResourceStrings
import app.shutdown.ShutdownCircumstances
import app.shutdown.ShutdownHandler
import com.sydalio.android.ViewHooks
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity :
    AppCompatActivity(),
    FragmentEventListener,
    KoinComponent {
    /**
     * The activity's base context is the one ViewHooks.wrapContext returns for newBase, so
     * resource and view lookups made through this activity go through that wrapper.
     */
    override fun attachBaseContext(newBase: Context) =
        super.attachBaseContext(ViewHooks.wrapContext(newBase))

    /**
     * True only while the activity is not finishing and no instance state has been saved since the
     * last onCreate, onRestoreInstanceState or onResume; OnConfigChangeListener uses it to skip
     * navigation and drawer work after onSaveInstanceState.
     */
    private fun isUiReady(): Boolean = !isFinishing && !stateSaved.get()

    /**
     * Created in onCreate only after the permission check passes, so every use goes through a safe
     * call and does nothing while it is still null.
     */
    private var activityEventHandler: ActivityEventHandler? = null
    /**
     * Built by MenuConfigsFactory in onCreate; it inflates and adjusts the options menu, handles
     * item selection, and is detached in onDestroy.
     */
    private var menuConfigs: BaseMenuController? = null
    /**
     * Created in onCreate and asked in onResume to show its view finder inside the overlayLayout
     * view.
     */
    private var videoController: VideoController? = null

    /**
     * Bound in onCreateOptionsMenu to the bell action view's cart_badge; setCartBadgeCount needs
     * it bound, and the collector that calls it is launched after that binding.
     */
    private lateinit var textCartItemCount: TextView
    /**
     * Its listener is registered in onCreate and unregistered in onDestroy; the two callbacks set
     * in onCreate decide where a tapped responder or test popup leads.
     */
    private val pushPopupManager = PushPopupManager(this)
    /**
     * Fetched from CallbackRegistry under the name "PushNotificationRegistrar" and cast;
     * pushListener is registered on it under "GenericPn" in onCreate and removed under the same
     * key in onDestroy.
     */
    private val pushRegistrar =
        CallbackRegistry.instance.register(
            "PushNotificationRegistrar",
            PushNotificationsRegistrar::class.java,
        ) as PushNotificationsRegistrar
    private val pushListener = OnPushListener()

    /**
     * Every fragment-screen change made in this activity goes through this object, which also
     * takes part in back handling, activity results and saving and restoring navigation state.
     */
    private val navigators = Navigators(this, this)

    /**
     * Registered on LifeCycleShell.registrar in onCreate and unregistered in onDestroy.
     */
    private val shutdownListener = ShutdownListener()
    /**
     * Set true in onSaveInstanceState and reset to false in onCreate, onRestoreInstanceState and
     * onResume; read by isUiReady and by the shutdown handler before they touch fragments.
     */
    private val stateSaved = AtomicBoolean(false)
    private val stopped = AtomicBoolean(true)
    /**
     * One instance is registered for both "UserDetailsChangedEvent" and "OrgConfigUpdatedEvent",
     * so onDestroy can unregister the same object under both names.
     */
    private val configChangeListener = OnConfigChangeListener()
    /**
     * Added to PanicModel in onResume and removed in onPause, so panic and countdown transitions
     * switch screens only while the activity is between those two calls.
     */
    private val panicStateListener = OnPanicStateChange(this) { navigators.goToScreen(it) }
    /**
     * Lets the SOS intro screen open at most once: showSosInstructionsIfNeeded claims it with
     * compareAndSet, and only a "TutorialDies" fragment event clears it again.
     */
    private val sosIntroShown = AtomicBoolean(false)
    /**
     * Logs boot milestones at the start and end of onCreate and the end of onResume.
     */
    private val stopwatch = VerboseStopwatch.collective("HubActivity", "Boot")

    /**
     * Guards SequenceType.BOOT so it is started at most once per activity instance, whichever of
     * onCreate or onNewIntent reaches it first.
     */
    private val bootStarted = AtomicBoolean(false)
    /**
     * Added as a back-stack listener in onResume and removed in onPause, mirroring the panic
     * listener.
     */
    private val fragmentCallbacks = FragmentLifecycleCallbacks()
    private val zohoRepo: ZohoRepo by inject()
    /**
     * Only its enabled flag is read here: while it is true, OnPushListener shows no popups and
     * does not refresh notifications.
     */
    private val dataProvider: ContextualFlag by inject()
    private val notificationsWrapper: NotificationsWrapper by inject()
    private val mainViewModel: MainViewModel by inject()

    /**
     * Resolved on first access, which is the refreshDrawerNavigation call inside onCreate; it is
     * added as a lifecycle observer only near the end of onCreate.
     */
    private val zohoViewModel: ZohoViewModel by lazy {
        ViewModelProvider(this@MainActivity).get(ZohoViewModel::class.java)
    }
    /**
     * The lazy block adds the model as a lifecycle observer on first read, so the observer is
     * added once per activity instance however often the property is used.
     */
    private val policyViewModel: PolicyViewModel by lazy {
        val model = ViewModelProvider(this@MainActivity).get(PolicyViewModel::class.java)
        lifecycle.addObserver(model)
        model
    }
    private val quotaViewModel: QuotaViewModel by viewModels()
    private val panicViewModel: PanicViewModel by viewModels()

    /**
     * Returns false after starting the permissions activity and finishing this one when
     * PermissionValuesUtil says permissions still need handling; the launch bundle extracted from
     * the current intent is attached to the permissions intent so the launch request travels with
     * it. Returns true otherwise.
     */
    private fun ensurePermissionsGranted(): Boolean {
        var keepGoing = true
        val permissionValues = PermissionValuesUtil(this)
        if (permissionValues.needToOpenPermissionsActivity()) {
            startActivity(
                IntentFactory.attachLaunchBundle(
                    IntentFactory.createPermissionsIntent(this).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    IntentFactory.extractLaunchBundle(intent),
                ),
            )
            finish()
            // onCreate returns as soon as this is false, so no view, listener or boot sequence is
            // set up for a finishing activity.
            keepGoing = false
        }
        return keepGoing
    }

    companion object {}

    /**
     * Runs 2 s after onCreate. On failure, a user-resolvable error opens Google's error dialog
     * with request code 3141, which comes back through onActivityResult to
     * handlePlayServicesResult; an unresolvable error, or a dialog that could not be shown, falls
     * back to a long toast with the API's error string.
     */
    private fun checkPlayServices() {
        val apiAvailability =
            GoogleApiAvailability
                .getInstance()
        val status = apiAvailability.isGooglePlayServicesAvailable(this)
        if (status != ConnectionResult.SUCCESS) {
            val userErrorResolvable =
                apiAvailability
                    .isUserResolvableError(status) && apiAvailability.showErrorDialogFragment(
                    this,
                    status,
                    3141,
                ) { _: DialogInterface -> }

            if (!userErrorResolvable) {
                android.widget.Toast
                    .makeText(
                        this,
                        apiAvailability.getErrorString(status),
                        android.widget.Toast.LENGTH_LONG,
                    ).show()
            }
        }
    }

    /**
     * Called from onStart only when the auto-start SOS flag was set. It finds a call centre,
     * starts the countdown and opens the panic screen, but only when a pending panic exists and
     * the model is still ROUTINE, so a panic already past ROUTINE is not restarted.
     */
    private fun resumePendingPanic() {
        val panicModel = PanicModel.getInstance(this)
        if (panicModel != null && panicModel.isPendingPanicActive() && panicModel.state == PanicState.ROUTINE) {
            panicModel.findCallCentre()
            panicModel.startCountdown()
            navigators.goToScreen(ScreenNames.PANIC)
        }
    }

    /**
     * A missing PanicModel instance counts as not in panic.
     */
    private fun isInPanic(): Boolean {
        val panicModel = PanicModel.getInstance(this)
        return (panicModel != null && panicModel.isInPanic())
    }

    /**
     * A null or empty message shows no dialog. The positive button opens a mail intent to the
     * support address; the negative button and cancelling only close the dialog.
     */
    private fun showCustomerSupportDialog(message: String?) {
        if (!message.isNullOrEmpty()) {
            val builder = AlertDialog.Builder(this).setMessage(message)
            val dialog = builder.create()
            dialog.setTitle(R.string.customerSupportNotAvailableTitle)
            dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                ResourceStrings.getString(this, R.string.contact_support),
            ) { _, _ ->
                val subject =
                    ConfigurationStore.getInstance().userDetails.userName +
                        ": " +
                        ConfigurationStore.getInstance().userDetails.firstName +
                        " " +
                        ConfigurationStore.getInstance().userDetails.lastName
                startActivity(
                    Mail.sendTextMail(subject, ResourceStrings.getString(this, R.string.zohoChatFirstQuestion), arrayOf(ResourceStrings.getString(this, R.string.support_email))),
                )
            }

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResourceStrings.getString(this, R.string.cancel)) { _, _ ->
            }
            dialog.setOnCancelListener { _ -> }
            dialog.show()
        }
    }

    /**
     * true shows the update dialog and false the removal dialog; a value delivered while the
     * activity is not RESUMED shows nothing.
     */
    private fun onPolicyUpdateChanged(updateAvailable: Boolean?) {
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            showPolicyDialog(updateAvailable!!)
        }
    }

    /**
     * A menu item with a custom action view does not reach onOptionsItemSelected by itself, so the
     * bell's click listener forwards the item here to run the normal menu handling.
     */
    private fun onBellClicked(
        item: MenuItem,
        v: View,
    ) {
        onOptionsItemSelected(item)
    }

    /**
     * Called after the dashboard is requested in onCreate, so an active escort opens the escort
     * screen on top of it.
     */
    private fun openEscortIfActive() {
        if (
            EscortModel
                .getInstance(this)
                .isActiveEscort
        ) {
            navigators.goToScreen(ScreenNames.ESCORT)
        }
    }

    /**
     * Reads the "LaunchBundleExtra" bundle. In ROUTINE with a non-empty "panic" value it starts an
     * SOS or a countdown and opens the dashboard with that bundle; otherwise it treats the bundle
     * as notification data and opens the responder screen for the first id found. Returns whether
     * it handled anything, which decides onCreate's fallback to the dashboard.
     */
    private fun handlePanicIntent(screenIntent: Intent?): Boolean {
        var didSomething = false
        val launchBundle = screenIntent?.getBundleExtra("LaunchBundleExtra")
        if (launchBundle != null) {
            val panicModel = PanicModel.getInstance(this)
            val panicState = panicModel?.state
            // A "panic" value arriving while the model is not ROUTINE, or with no model, falls
            // through to the notification branch below.
            if (panicState == PanicState.ROUTINE && !launchBundle.getString("panic").isNullOrEmpty()) {
                panicModel?.findCallCentre()

                didSomething =
                    if (launchBundle.getString("panic", "") == "now") {
                        val escort = screenIntent.getBooleanExtra("PanicRequestByTimeout", false)
                        panicModel?.startSosByUser(
                            if (escort) {
                                PanicModel.countDownSource
                            } else {
                                PanicModel.normalSos
                            },
                        ) ?: false
                    } else {
                        panicModel?.startCountdown()
                        true
                    }

                navigators.goToScreen(ScreenNames.DASHBOARD, launchBundle)
            } else {
                // Order matters: "id" wins over "incidentid", which wins over "missionid". A
                // bundle with incidentid "42" and missionid "7" yields "42".
                val PN_FIELDS =
                    listOf(
                        "id",
                        "incidentid",
                        "missionid",
                    )

                fun Bundle.getFirstPNField(): String? =
                    PN_FIELDS.firstNotNullOfOrNull {
                        val value = getString(it)
                        value
                    }

                val entityId = launchBundle.getFirstPNField()
                // No id at all means nothing was handled, so onCreate falls back to the dashboard.
                if (entityId == null) {
                    return false
                }
                // A non-numeric id does not stop navigation: "abc" becomes incidentId -1.
                val scrStringId = entityId.toLongOrNull()
                val config = ConfigurationStore.getInstance()
                val orgId = config.orgId
                val userId = config.userId
                val incidentId = scrStringId ?: -1L

                val configPermissions = PermissionProfileResolver()
                val isNoSos =
                    configPermissions
                        .isSosNoResponder
                // With isSosNoResponder set, nothing is opened and false is returned, so the
                // caller falls back to the dashboard.
                if (!isNoSos) {
                    didSomething = true
                    navigators.goToScreen(
                        ScreenNames.RESPONDER,
                        IntentFactory.createIncidentBundle(orgId, userId, incidentId),
                    )
                }
            }
        }
        return didSomething
    }

    /**
     * Handles only the ACTION_GO_TO_SCREEN action and returns true whenever that action matches;
     * any other or missing action returns false without side effects.
     */
    private fun handleScreenIntent(intent: Intent?): Boolean {
        val screenIntent = intent
        if (screenIntent != null) {
            val action = screenIntent.action
            if (!action.isNullOrEmpty()) {
                if (action == "com.belrorix.android.apis.ACTION_GO_TO_SCREEN") {
                    val alertModel = AlertModel.instance
                    // Every go-to-screen intent silences the alarm before navigating.
                    alertModel.turnAlarmOff()
                    val screenName = screenIntent.getStringExtra("ScreenNameExtra")
                    val fromNotification = screenIntent.getBooleanExtra("fromNotificationExtra", false)
                    if (fromNotification) {
                        // The notification for MissionIdExtra (0 when absent) is cancelled 50 ms
                        // later on the main thread, inside lifecycleScope, so it is skipped if the
                        // activity is destroyed first.
                        lifecycleScope.launch(Dispatchers.Main) {
                            delay(50)
                            notificationsWrapper.cancelIncident(
                                screenIntent
                                    .getLongExtra("MissionIdExtra", 0L),
                            )
                        }
                    }
                    // ScreenNames.valueOf throws IllegalArgumentException for a name that is not
                    // an enum constant; a missing extra gives null, which falls to the dashboard
                    // below.
                    val screenNames =
                        screenName?.let { name: String
                            ->
                            ScreenNames.valueOf(name)
                        }
                    // PTT arguments are rebuilt from EntityId (default -1) and ChannelType
                    // (default the group type) as a ResponderIncident; the bundle passed on is the
                    // one saveArgsInto filled.
                    if (screenNames == ScreenNames.PTT) {
                        val entityId = screenIntent.getLongExtra("EntityId", -1)
                        val channelType =
                            screenIntent.getStringExtra("ChannelType")
                                ?: Channel.Type.Group.value
                        val incident =
                            ScreenArguments
                                .ResponderIncident(
                                    entityId,
                                    channelType,
                                )
                        val fragmentParams =
                            Bundle().apply {
                                putBundle("arguments", incident.saveArgsInto(Bundle()))
                            }
                        navigators.goToScreen(ScreenNames.PTT, fragmentParams.getBundle("arguments"))
                    } else {
                        // Any other screen gets the intent's FragmentParamsExtra bundle, and a
                        // missing name opens the dashboard.
                        navigators.goToScreen(
                            screenNames ?: ScreenNames.DASHBOARD,
                            screenIntent.getBundleExtra("FragmentParamsExtra"),
                        )
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Consumes request code 3141, set by checkPlayServices, whatever the result, so
     * onActivityResult skips its further handling; a non-OK result re-checks availability and
     * warns with a toast if it is still missing.
     */
    private fun handlePlayServicesResult(
        requestCode: Int,
        resultCode: Int,
    ): Boolean {
        if (requestCode == 3141) {
            if (resultCode != RESULT_OK) {
                val apiAvailability =
                    GoogleApiAvailability
                        .getInstance()
                val status = apiAvailability.isGooglePlayServicesAvailable(this)
                if (status != ConnectionResult.SUCCESS) {
                    android.widget.Toast
                        .makeText(
                            this,
                            "Services like location may not be available",
                            android.widget.Toast.LENGTH_LONG,
                        ).show()
                }
            }

            return true
        }

        return false
    }

    /**
     * Rebuilds the drawer menu from the current quota and Zoho view models; called from onCreate,
     * onResume and configuration updates so the entries follow the latest state. Picking an entry
     * closes the drawer, and the panic entry runs onPanicAction.
     */
    private fun refreshDrawerNavigation(layout: DrawerLayout) {
        val nav = findViewById<NavigationView>(R.id.nav_view)
        NavigationMenu(this, navigators, quotaViewModel, zohoViewModel) { onPanicAction() }
            .setupMenu(
                nav,
                CloseDrawerListener(layout),
            )
    }

    /**
     * Hands the panic request to the SOS feature with this activity, the panic view model and the
     * mainProgress view.
     */
    private fun onPanicAction() {
        val progress = findViewById<View>(R.id.mainProgress)
        com.belrorix.android.apis.features.sos.onPanicAction(
            this,
            this,
            panicViewModel,
            progress,
        )
    }

    /**
     * After the standard toggle handling, every drawer state change also calls
     * navigators.ensureMusFragment.
     */
    private inner class DrawerToggle(
        activity: Activity,
        drawer: DrawerLayout,
        toolbar: Toolbar,
        @StringRes openDrawerContentDescRes: Int,
        @StringRes closeDrawerContentDescRes: Int,
    ) : ActionBarDrawerToggle(activity, drawer, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes) {
        override fun onDrawerStateChanged(newState: Int) {
            super.onDrawerStateChanged(newState)
            navigators.ensureMusFragment()
        }
    }

    /**
     * Runs on the main thread through lifecycleScope, so it is cancelled once the activity is
     * destroyed. It reads orgConfigs first, then skips everything if isUiReady is false; otherwise
     * it refreshes navigation, may show the SOS intro, and rebuilds the drawer.
     */
    private inner class OnConfigChangeListener : Runnable {
        override fun run() {
            lifecycleScope.launch(Dispatchers.Main) {
                val config = ConfigurationStore.getInstance()
                val conf = config.orgConfigs
                val shouldAct = isUiReady()
                if (!shouldAct) return@launch

                val uiStuff: Runnable =
                    Runnable {
                        navigators.onBackStackChange()
                        showSosInstructionsIfNeeded(conf)
                        val layout =
                            findViewById<DrawerLayout>(R.id.drawer_layout)
                        refreshDrawerNavigation(layout)
                    }
                uiStuff.run()
            }
        }
    }

    /**
     * Zero or negative counts hide the badge; 3 shows the text "3".
     */
    private fun setCartBadgeCount(count: Int) {
        if (count > 0) {
            textCartItemCount.text = count.toString()
            textCartItemCount.visibility = View.VISIBLE
        } else {
            textCartItemCount.visibility = View.GONE
        }
    }

    /**
     * Forwards each fragment back-stack change to navigators while registered, that is between
     * onResume and onPause.
     */
    private inner class FragmentLifecycleCallbacks : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            navigators.onBackStackChange()
        }
    }

    /**
     * Static nested class so it holds only navigators, not the activity.
     */
    private class NavigateToRespondersListener(
        private val navigators: Navigators,
    ) : PushPopupManager.PushDataCallback {
        override fun handle(pnData: PNData) {
            val fragmentParams =
                Bundle().apply {
                    // Makes the two ids agree before bundling: incidentId -1 with SLA id 55 gives
                    // 55 for both, and incidentId 12 overwrites the SLA id with 12. pnData itself
                    // is changed, so the "PnData" bundle carries the synced values.
                    if (pnData.incidentId == -1L) {
                        pnData.incidentId = pnData.slaIncidentId
                    } else {
                        pnData.slaIncidentId = pnData.incidentId
                    }
                    putLong("IncidentIdExtra", pnData.incidentId)
                    putLong("OrgIdExtra", pnData.orgId)
                    putLong("UserIdExtra", pnData.userId)
                    putBundle("PnData", pnData.toBundle())
                }
            navigators.goToScreen(ScreenNames.RESPONDER, fragmentParams)
        }
    }

    private inner class TestPushListener : PushPopupManager.PushDataCallback {
        /**
         * Only a positive testId opens anything: its notification is cancelled and the messages
         * screen opens with a test-message bundle.
         */
        override fun handle(pnData: PNData) {
            val testId = pnData.testId
            if (testId > 0) {
                val bundle = IntentFactory.createTestMessageBundle(pnData.orgId, pnData.userId, testId)
                notificationsWrapper.cancelMessage(testId)
                navigators.goToScreen(ScreenNames.MESSAGES, bundle)
            }
        }
    }

    // Closes the drawer once a navigation entry is picked
    private class CloseDrawerListener(
        private val drawer: DrawerLayout,
    ) : NavigationView.OnNavigationItemSelectedListener,
        AdapterView.OnItemClickListener {
        /**
         * Returning false tells NavigationView not to show the picked item as selected; the drawer
         * is closed either way.
         */
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            drawer.closeDrawers()
            return false
        }

        /**
         * List-based drawer entries close the drawer the same way.
         */
        override fun onItemClick(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long,
        ) {
            drawer.closeDrawers()
        }
    }

    /**
     * onPanic and onCountdown both route to the panic screen through the lambda; onBraceForPanic
     * starts the panic activity from the application context on the UI thread via launchUI.
     */
    private class OnPanicStateChange(
        activity: Activity,
        private val goToScreenLambda: (ScreenNames) -> Unit,
    ) : BasePanicStateListener() {
        private val context by lazy { activity.applicationContext }

        override fun onPanic(oldState: PanicState) {
            goToScreenLambda(ScreenNames.PANIC)
        }

        override fun onCountdown(oldState: PanicState) {
            goToScreenLambda(ScreenNames.PANIC)
        }

        override fun onBraceForPanic() {
            launchUI {
                context.startActivity(IntentFactory.createPanicIntent(context))
            }
        }
    }

    /**
     * Needs a valid org config. shouldShowSosInstructions is checked before compareAndSet, so the
     * once-only flag is claimed only when the screen is actually opened.
     */
    private fun showSosInstructionsIfNeeded(conf: OrgConfigData) {
        if (conf.isValid()) {
            if (navigators.shouldShowSosInstructions() && sosIntroShown.compareAndSet(false, true)) {
                val params = SosInstructionsFragment.Mode.Intro.toBundle()
                navigators.goToScreen(
                    ScreenNames.SOS_INSTRUCTION_SCREEN,
                    params,
                )
            }
        }
    }

    /**
     * changed=true shows the update title and body with Close and View policy; false shows the
     * removal texts with Close only. Both buttons dismiss the policy notification, and View policy
     * then opens the policy screen.
     */
    private fun showPolicyDialog(changed: Boolean) {
        val builder =
            ViewHooks
                .setTitleOnBuilder(
                    AlertDialog.Builder(this),
                    if (changed) R.string.titlePolicyUpdate else R.string.titlePolicyRemove,
                ).setMessage(
                    ResourceStrings.getString(
                        this,
                        if (changed) R.string.bodyPolicyUpdate else R.string.bodyPolicyRemoved,
                    ),
                ).setNeutralButton(ResourceStrings.getString(this, R.string.close)) { dialog, _ ->
                    DistancingNotifications().dismiss(this, R.string.policyChannelDescription)
                    dialog.dismiss()
                }
        if (changed) {
            builder
                .setPositiveButton(ResourceStrings.getString(this, R.string.viewPolicy)) { dialog, _ ->
                    DistancingNotifications().dismiss(this, R.string.policyChannelDescription)
                    dialog.dismiss()
                    navigators.goToScreen(ScreenNames.POLICY_SCREEN)
                }
        }
        builder.create().show()
    }

    /**
     * onEvent only schedules the work: handleShutdownEvent runs on the main looper 500 ms later,
     * whatever thread delivered the event.
     */
    private inner class ShutdownListener : LifeCycleRegistrar.EventListener {
        override fun onEvent(
            e: LifeCycleRegistrar.ShutdownEvents,
            associatedData: Bundle,
            finishedListener: LifeCycleRegistrar.EventLatch,
        ) {
            val mainLoopHandler = Handler(Looper.getMainLooper())
            mainLoopHandler.postDelayed({
                handleShutdownEvent(e, finishedListener)
            }, 500)
        }

        /**
         * Fragments are popped only for STARTING_SHUTDOWN_EVENT while the UI is ready, finish() is
         * called for every event, and any exception is swallowed; countDown sits after the try
         * block, so the latch is released in every case.
         */
        private fun handleShutdownEvent(
            e: LifeCycleRegistrar.ShutdownEvents,
            finishedListener: LifeCycleRegistrar.EventLatch,
        ) {
            // Same test as isUiReady, evaluated once before any fragment change.
            val safeForUiExec = !isFinishing && !stateSaved.get()
            try {
                if (safeForUiExec &&
                    e == LifeCycleRegistrar.ShutdownEvents.STARTING_SHUTDOWN_EVENT
                ) {
                    // popBackStackImmediate is called once for each entry counted before the loop starts.
                    for (i in 0 until supportFragmentManager.backStackEntryCount) {
                        supportFragmentManager.popBackStackImmediate()
                    }
                }
                finish()
            } catch (e: Exception) {
            }
            finishedListener.countDown()
        }
    }

    /**
     * navigators gets the result first; because of ||, the play-services check runs only when
     * navigators did not take it. Only unclaimed results go to the event handler, when data is
     * non-null, and then to super.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        val skipSuper =
            navigators.handleActivityResult(requestCode, resultCode) ||
                handlePlayServicesResult(requestCode, resultCode)

        if (!skipSuper) {
            data?.let { activityEventHandler?.handleActivityResult(this, requestCode, resultCode, it) }
        }
        if (!skipSuper) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Clears the navigate-from-menu flag first, so a later rotation may leave the map again. Back
     * goes to the topmost fragment other than Glide's headless manager fragment if it supports it,
     * then to navigators, then to the default handling.
     */
    override fun onBackPressed() {
        SupervisorMapRepo.setNavigateFromMenu(this, false)
        try {
            val topFragment =
                supportFragmentManager.fragments.lastOrNull { fragment: Fragment ->
                    (fragment.tag != "com.bumptech.glide.manager")
                }
            if (topFragment is CustomArgsFragment && topFragment.isVisible && topFragment.isBackPressedSupport()) {
                topFragment.onBackPressed()
                return
            }
            val popped = navigators.popBackStackIfNeeded()
            if (!popped) {
                super.onBackPressed()
                // When the default back handling leaves an empty back stack, the activity finishes
                // instead of showing an empty shell.
                if (supportFragmentManager.backStackEntryCount == 0 && !isFinishing) {
                    finish()
                }
            }
        } catch (e: NoSuchElementException) {
            finish()
        }
    }

    /**
     * Only supervisors react. Rotating to portrait with the incidents map visible returns to the
     * dashboard when the landscape-map setting is on, unless the map was opened from the menu;
     * rotating to landscape opens the map when it is hidden and the setting is on.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isSupervisor =
            PermissionProfileResolver()
                .isSupervisor()
        if (isSupervisor) {
            val fragment = supportFragmentManager.findFragmentByTag("INCIDENTS_MAP")
            val isVisible = fragment?.isVisible ?: false
            when (newConfig.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    if (isVisible) {
                        if (SupervisorMapRepo.isLandscapeShowMap(this) && !SupervisorMapRepo.isNavigateFromMenu(this)) {
                            navigators.goToScreen(ScreenNames.DASHBOARD)
                        }
                    }
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    if (!isVisible && SupervisorMapRepo.isLandscapeShowMap(this)) {
                        navigators.goToScreen(ScreenNames.INCIDENTS_MAP)
                    }
                }
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity", "MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Crashlytics gets the user and org ids before the permission check, so they are set even
        // when the activity redirects and finishes.
        super.onCreate(savedInstanceState)

        val conf = ConfigurationStore.getInstance()
        FirebaseCrashlytics
            .getInstance()
            .setUserId(conf.userId.toString())
        FirebaseCrashlytics
            .getInstance()
            .setCustomKey("orgId", conf.orgId.toString())

        val keepGoing = ensurePermissionsGranted()
        if (!keepGoing) {
            return
        }
        // Play-services check waits 2000 ms and is cancelled with the activity's lifecycle.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(2000)
            checkPlayServices()
        }
        stopwatch.log("OnCreate begins")

        val isSupervisor =
            PermissionProfileResolver()
                .isSupervisor()
        // Supervisors with the landscape-map setting get user-controlled rotation, which lets
        // onConfigurationChanged switch to the map; everyone else is locked to portrait.
        requestedOrientation =
            if (isSupervisor && SupervisorMapRepo.isLandscapeShowMap(this)) {
                ActivityInfo.SCREEN_ORIENTATION_USER
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

        setContentView(R.layout.activity_hub)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        ViewHooks.applyTag(this, toolbar)

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)

        val toggle: ActionBarDrawerToggle =
            DrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close,
            )
        drawerLayout.addDrawerListener(toggle)
        // Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState()

        refreshDrawerNavigation(drawerLayout)

        NotificationsWrapper.initNotifications(this)
        val shell = LifeCycleShell.getInstance()
        if (bootStarted.compareAndSet(false, true)) {
            shell.startSequence(this, SequenceType.BOOT)
        }

        LifeCycleShell.registrar.registerListener(shutdownListener)
        CommunicationMonitor.start(this)
        activityEventHandler = ActivityEventHandler(this, this)
        // Short-circuit order: restored navigation state wins, then a go-to-screen intent, then a
        // panic launch bundle; later handlers are not called once one returns true.
        val didSomething =
            navigators.hasBundle(savedInstanceState) ||
                handleScreenIntent(intent) ||
                handlePanicIntent(intent)
        if (!didSomething) {
            // Nothing handled while a panic is active: the panic screen is requested and this
            // activity then finishes, skipping every registration below.
            if (isInPanic()) {
                navigators.goToScreen(ScreenNames.PANIC)
                finish()
                return
            }
            navigators.goToScreen(ScreenNames.DASHBOARD)
            openEscortIfActive()
        } else {
            // Restored or intent-driven screens get their custom arguments applied instead of the
            // default dashboard path.
            navigators.setCustomArgsForFragments(this)
        }

        pushPopupManager.registerListener()
        pushPopupManager.setCallbacks(
            NavigateToRespondersListener(navigators),
            TestPushListener(),
        )

        pushRegistrar.register("GenericPn", pushListener)
        videoController = VideoController()
        menuConfigs =
            MenuConfigsFactory
                .createMenuConfig(
                    MenuConfigsFactory.MenuType.Default,
                    this,
                    navigators,
                )

        // Clears any saved-state flag so later config-change callbacks may touch the UI.
        stateSaved.set(false)
        val config = ConfigurationStore.getInstance()
        showSosInstructionsIfNeeded(config.orgConfigs)
        config.registrar.register("UserDetailsChangedEvent", configChangeListener)
        config.registrar.register("OrgConfigUpdatedEvent", configChangeListener)
        ShutdownHandler.instance.register()
        PermissionManager.instance.clearRequested()

        // Removing this owner's earlier observers first leaves exactly one policy observer for
        // this activity.
        policyViewModel.pushPolicyChanged.removeObservers(this)
        policyViewModel.pushPolicyChanged.observe(this) {
            onPolicyUpdateChanged(it)
        }
        stopwatch.log("OnCreate finishes")

        // The policy screen opens only when the user has a policy id and the permission profile
        // asks for it.
        if (!TextUtils.isEmpty(ConfigurationStore.getInstance().userDetails.userPolicyId) &&
            PermissionProfileResolver().getShouldNavigatePolicyScreen()
        ) {
            navigators.goToScreen(ScreenNames.POLICY_SCREEN)
        }
        // Added as observer after refreshDrawerNavigation has already used the lazily created
        // model.
        lifecycle.addObserver(zohoViewModel)
        zohoViewModel.showErrorDialog().observe(
            this@MainActivity,
        ) { message ->
            showCustomerSupportDialog(message)
        }
    }

    /**
     * Inflates the menu through menuConfigs, wires the bell action view, and binds the badge;
     * onResume's invalidateOptionsMenu reruns it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuConfigs?.inflateMenu(menu)
        menuConfigs?.attachMenu(menu)?.adjustMenuItems(menu)
        val menuItem = menu.findItem(R.id.action_bell)
        val actionView = menuItem.actionView
        if (actionView != null) {
            actionView.setOnClickListener { v: View ->
                onBellClicked(menuItem, v)
            }

            val notifBadge = actionView.findViewById<TextView>(R.id.cart_badge)
            if (notifBadge != null) {
                textCartItemCount = notifBadge
            }
        }

        // flowWithLifecycle collects badge counts only while the activity is at least STARTED and
        // pauses collection when it drops below.
        lifecycleScope.launch {
            mainViewModel.badgeCount.flowWithLifecycle(lifecycle).collect { count ->
                setCartBadgeCount(count)
            }
        }

        return true
    }

    /**
     * Lets ViewHooks see each view name being inflated; the view itself always comes from super.
     */
    override fun onCreateView(
        name: String,
        context: Context,
        attrs: AttributeSet,
    ): View? {
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    /**
     * Undoes the registrations from onCreate, using the same names and listener instances.
     */
    override fun onDestroy() {
        super.onDestroy()
        pushPopupManager.unregisterListener()
        pushRegistrar.unregister("GenericPn", pushListener)
        LifeCycleShell.registrar.unregisterListener(shutdownListener)
        ConfigurationStore.getInstance().registrar.unregister("UserDetailsChangedEvent", configChangeListener)
        ConfigurationStore.getInstance().registrar.unregister("OrgConfigUpdatedEvent", configChangeListener)
        menuConfigs?.detachMenu()
    }

    /**
     * Event names are compared ignoring case.
     */
    override fun onFragmentEvent(
        fragment: Fragment,
        eventName: String,
        arguments: Bundle?,
    ) {
        // "SelectDashItem" reads the HubKeys name stored under the HubKeys class name and maps it
        // to a screen; RESPONDER and MESSAGE pass the event arguments on.
        if (eventName.equals("SelectDashItem", ignoreCase = true)) {
            // A key missing from the arguments, or absent arguments, resolve to "NONE", which has
            // no matching branch here.
            when (HubKeys.valueOf(arguments?.getString(HubKeys::class.java.name, "NONE").ifNull("NONE"))) {
                HubKeys.PROFILE -> navigators.goToScreen(ScreenNames.PROFILE)
                HubKeys.CHANNELS -> navigators.goToScreen(ScreenNames.PTT)
                HubKeys.ESCORT -> navigators.goToScreen(ScreenNames.ESCORT)
                HubKeys.INCIDENTS -> navigators.goToScreen(ScreenNames.INCIDENTS)
                HubKeys.ASSETS -> navigators.goToScreen(ScreenNames.ASSET_LOOKUP_SEARCH)
                HubKeys.RESPONDER -> navigators.goToScreen(ScreenNames.RESPONDER, arguments)
                HubKeys.MESSAGE -> navigators.goToScreen(ScreenNames.MESSAGES, arguments)
                HubKeys.REPORT -> navigators.goToScreen(ScreenNames.REPORTER)
                HubKeys.MAP -> {
                    navigators.goToScreen(ScreenNames.INCIDENTS_MAP)
                    // Marks the map as opened from the menu, which stops a rotation to portrait
                    // from sending the user back to the dashboard.
                    SupervisorMapRepo.setNavigateFromMenu(this, true)
                }
                HubKeys.SITUATION -> navigators.goToScreen(ScreenNames.UPDATE)
                HubKeys.POLICY -> navigators.goToScreen(ScreenNames.POLICY_SCREEN)
                HubKeys.PANIC -> navigators.goToScreen(ScreenNames.PANIC)
                HubKeys.SCAN -> navigators.goToScreen(ScreenNames.SCAN_CODE_SCREEN)
                HubKeys.CMS -> navigators.goToScreen(
                    ScreenNames.CMS,
                    SosInstructionsFragment.Mode.Cms.toBundle(),
                )
                else -> {}
            }
        } else if (eventName.equals("NavigateToScreenName", ignoreCase = true)) {
            // A missing name becomes "-NONE-", valueOf throws for it, and the catch leaves the
            // current screen unchanged; the same happens for any other name that is not a
            // ScreenNames constant.
            try {
                val screenName =
                    ScreenNames.valueOf(
                        arguments?.getString(ScreenNames::class.java.name) ?: "-NONE-",
                    )
                navigators.goToScreen(screenName, arguments?.getBundle("arguments"))
            } catch (ex: Exception) {
                // fail safe
            }
        } else if (eventName.equals("NavigateToAboutScreen", ignoreCase = true)) {
            navigators.showAbout()
        } else if (eventName.equals("TutorialDies", ignoreCase = true)) {
            // Re-allows the SOS intro so showSosInstructionsIfNeeded can open it again.
            sosIntroShown.set(false)
        }
    }

    /**
     * setIntent makes later getIntent calls see the new intent. Only go-to-screen intents are
     * handled here; panic launch bundles are read in onCreate only.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val shell = LifeCycleShell.getInstance()
        if (bootStarted.compareAndSet(false, true)) {
            shell.startSequence(this, SequenceType.BOOT)
        }
        handleScreenIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The menu config sees every selected item, but the return value is always super's.
        menuConfigs?.onMenuItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    /**
     * Mirrors onResume: back-stack listener and panic listener are removed and the timed lock
     * pattern is armed.
     */
    override fun onPause() {
        super.onPause()
        supportFragmentManager.removeOnBackStackChangedListener(fragmentCallbacks)
        activityEventHandler?.unregisterCallbacks()
        PanicModel.getInstanceWithoutInit()?.removeOnStateChange(panicStateListener)
        LockPatternModel.getInstance().armTimedLock(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission result is also forwarded to PermissionManager after the default handling.
        PermissionManager.instance.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        super.onRestart()
        // The return value is ignored; when it is false the permissions activity is already
        // started and this one is finishing.
        ensurePermissionsGranted()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A restored activity may touch the UI again before onResume.
        stateSaved.set(false)
        navigators.restoreState(savedInstanceState)
        activityEventHandler?.restoreCameraState(savedInstanceState)
    }

    /**
     * Refreshes notifications and the menu badge, registers event and panic callbacks, and applies
     * the lock pattern rules each time the activity comes to the front.
     */
    override fun onResume() {
        super.onResume()
        mainViewModel.getNotifications()
        stateSaved.set(false)
        activityEventHandler?.registerCallbacks()
        videoController?.showViewFinder(this, R.id.overlayLayout)
        invalidateOptionsMenu()
        PanicModel.getInstance(this)?.addOnStateChange(panicStateListener)
        CommunicationMonitor.ping(5)
        // A pattern that still needs defining opens LockPatternActivity for editing unless a
        // "RESPONDER" fragment is present; a locked pattern instead triggers a navigation refresh.
        if (LockPatternModel.getInstance().needsPatternDefinition(this)) {
            val responder = supportFragmentManager.fragments.firstOrNull { it.tag == "RESPONDER" }
            if (null == responder) {
                val fragmentParams = LockPatternActivity.createEditIntent(this)
                startActivity(fragmentParams)
            }
        } else if (LockPatternModel.getInstance().isLocked(this)) {
            navigators.onBackStackChange()
        }
        supportFragmentManager.addOnBackStackChangedListener(fragmentCallbacks)

        val layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        refreshDrawerNavigation(layout)

        stopwatch.log("OnResume finishes")
        // Rebinds the Zoho host to this instance only when some activity is already set; a null
        // host stays null.
        if (zohoRepo.hostingActivity != null) zohoRepo.hostingActivity = this
    }

    /**
     * stateSaved is set right after super so any callback running from now on skips fragment
     * changes. Each back-stack entry's name is used as a fragment tag to look the fragment up.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateSaved.set(true)
        navigators.saveState(outState)
        activityEventHandler?.saveCameraState(outState)
        val fm = supportFragmentManager
        for (i in 0 until fm.backStackEntryCount) {
            val fragment = fm.findFragmentByTag(fm.getBackStackEntryAt(i).name)
            if (null != fragment)
                fm.saveFragmentInstanceState(fragment)
        }
    }

    override fun onStart() {
        super.onStart()
        ForegroundTracker.onActivityStarted()
        // The auto-start flag is cleared before resuming the panic, so one request triggers
        // resumePendingPanic once.
        if (IntentFactory.isAutoStartSosEnabled(this)) {
            IntentFactory.setAutoStartSosEnabled(this, false)
            resumePendingPanic()
        }
    }

    override fun onStop() {
        super.onStop()
        ForegroundTracker.onActivityStopped()
        stopped.set(true)
    }

    /**
     * Both overloads act only when the activity is not finishing, dataProvider is disabled and
     * ShutdownHandler reports all conditions met; they then show the matching popup and refresh
     * notifications. The first runs through lifecycleScope on Main, the second through launchUI.
     */
    private inner class OnPushListener :
        PushNotificationCallback {
        override fun onPush(
            context: Context,
            mmisCode: Int,
            pushNotificationData: PNData,
        ) {
            lifecycleScope.launch(Dispatchers.Main) {
                val shouldAct = !isFinishing && !dataProvider.enabled &&
                    ShutdownHandler.instance
                        .allConditionsMet(ShutdownCircumstances())
                if (shouldAct) {
                    pushPopupManager.showPopup(pushNotificationData)
                    mainViewModel.getNotifications()
                }
            }
        }

        override fun onPush(
            context: Context,
            pnGenPayload: PNGenPayload,
        ) {
            launchUI {
                val shouldAct =
                    !isFinishing && !dataProvider.enabled &&
                        ShutdownHandler.instance
                            .allConditionsMet(ShutdownCircumstances())
                if (shouldAct) {
                    pushPopupManager.showGenPayloadPopup(pnGenPayload)
                    mainViewModel.getNotifications()
                }
            }
        }
    }
}
