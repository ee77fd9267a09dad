/*
 * Manages an activity's options menu: subclasses inflate a menu resource and prune it with
 * adjustMenuItems, selections open dashboard tabs or notifications, and icons show duty,
 * location-reporting and connectivity state. The constructor registers two controller-lifetime
 * listeners that invalidate the whole options menu on the main thread whenever system state or
 * video state changes. attachMenu creates one MenuRefresher per Menu and registers it for network,
 * location and state events, each of which redraws icons on that Menu in place. detachMenu
 * unregisters the refresher and clears it, so attach and detach are meant to be paired, and both
 * are synchronized on the controller.
 */
package app.menu

import android.location.Location
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import app.location.LocationPermissions
import com.belrorix.android.apis.R
import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.controllers.videocontroller.VideoStateStore
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.location.LocationEngineKeeper
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.OnLocationListener
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.model.systemstate.SystemStateCallback
import com.belrorix.android.apis.model.systemstate.SystemStateRegistrar
import com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments.MusFragment
import com.belrorix.android.apis.ui.screens.navigators.Navigators
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.threading.JobManager

abstract class BaseMenuController(
    private val hostingActivity: AppCompatActivity,
    private val navigators: Navigators
) {

    /**
     * Both listeners are registered in init; detachMenu does not remove them, so they keep
     * invalidating the menu after a detach.
     */
    private val stateChangeListener = StateChangeListener()
    private val videoListener = VideoListener()
    /**
     * Null until attachMenu and reset by detachMenu; only those two synchronized methods write it.
     */
    private var menuRefresher: MenuRefresher? = null

    protected fun getHostingActivity() = hostingActivity

    /**
     * The registry returns the registrar registered under "SystemStateRegistrar", and the listener
     * is then added to it for "StateChangeEvent".
     */
    init {
        (CallbackRegistry.instance
            .register("SystemStateRegistrar", SystemStateRegistrar::class.java) as SystemStateRegistrar)
            .register("StateChangeEvent", stateChangeListener)

        VideoStateStore.addListener(videoListener)
    }

    /**
     * Every path returns true, including passive profiles and unmatched item ids, so a selection
     * is always reported as handled.
     */
    fun onMenuItemSelected(item: MenuItem): Boolean {
        // Passive permission profiles ignore menu actions
        if (PermissionProfileResolver().isPassive) return true

        when (item.itemId) {
            R.id.action_location -> navigators.showMusFragment(MusFragment.MusTabId.LOCATION)
            R.id.action_status -> navigators.showMusFragment(MusFragment.MusTabId.DUTY)
            R.id.action_communication -> navigators.showMusFragment(MusFragment.MusTabId.COMMUNICATION)
            // The Mus fragment is ensured first, and then the notifications screen is opened.
            R.id.action_bell -> {
                navigators.ensureMusFragment()
                navigators.goToScreen(ScreenNames.NOTIFICATIONS)
            }
        }
        return true
    }

    /**
     * Posting to the main thread lets listeners fire from any thread. invalidateOptionsMenu makes
     * Android rebuild the menu, rather than editing the current icons.
     */
    private fun scheduleMenuInvalidate() {
        JobManager.runMain {
            hostingActivity.invalidateOptionsMenu()
        }
    }

    /**
     * A refresher that already exists is reused even if a different Menu is passed, so icons keep
     * going to the first Menu until detachMenu. Calling this twice without a detach registers the
     * same refresher with each source again.
     */
    @Synchronized
    fun attachMenu(menu: Menu): BaseMenuController {
        val refresher = menuRefresher ?: MenuRefresher(menu).also { menuRefresher = it }

        NetworkConnectivityManager.getOrCreate(hostingActivity).addListener(refresher)

        // Location updates are skipped while logout is active. Otherwise they are registered only
        // after the facade's init promise completes, and on the main thread.
        if (!LifeCycleShell.isLogoutActive) {
            LocationFacade
                .initPromise()
                .runMain {
                    LocationFacade[hostingActivity].registerForLocationUpdates(refresher)
                }
        }

        // The refresher shares the "StateChangeEvent" channel with stateChangeListener. One state
        // change therefore both redraws icons in place and schedules a full invalidate.
        CallbackRegistry.instance
            .register("SystemStateRegistrar", SystemStateRegistrar::class.java)
            .register("StateChangeEvent", refresher)

        return this
    }

    /**
     * Returns this so calls can be chained. Items are looked up as nullable because a subclass
     * resource may lack them, and missing items are skipped.
     */
    fun updateMenuIcons(menu: Menu): BaseMenuController {
        // When routine communication is not allowed, every item is removed and no icon is set.
        if (!IncommunicadoManager.canCommunicateOnRoutine(hostingActivity)) {
            menu.clear()
            return this
        }

        val statusIcon: MenuItem? = menu.findItem(R.id.action_status)
        val locationIcon: MenuItem? = menu.findItem(R.id.action_location)
        val connectionIcon: MenuItem? = menu.findItem(R.id.action_communication)

        statusIcon?.setIcon(dutyStatusIcon)
        statusIcon?.isVisible = MusScreensModel.canViewDutyMode()
        locationIcon?.setIcon(locationStatusIcon)

        // The icon shows connection_on whenever any transport is available, and connection_off
        // otherwise.
        connectionIcon?.setIcon(
            if (NetworkConnectivityManager.getOrCreate(hostingActivity).hasAvailableTransport())
                R.drawable.connection_on
            else
                R.drawable.connection_off
        )
        return this
    }

    @Synchronized
    fun detachMenu() {
        // Network, location and state updates are unregistered here, as attachMenu registers them
        // again. Clearing the field makes the next attachMenu build a refresher for the Menu it is
        // given.
        menuRefresher?.let { NetworkConnectivityManager.getInstance()?.removeListener(it) }
        LocationFacade.unregisterForLocationUpdates(menuRefresher)
        CallbackRegistry.instance
            .register("SystemStateRegistrar", SystemStateRegistrar::class.java)
            .unregister("StateChangeEvent", menuRefresher)
        menuRefresher = null
    }

    abstract fun inflateMenu(menu: Menu): Boolean

    /**
     * Each rule removes an item. Logout goes if work status is PANIC or if the org flag check
     * fails. Messages go without the view-messages permission. Profile goes for SOS or reporter
     * configurations. Reporter stays only with active-rescue or reporter permission.
     */
    fun adjustMenuItems(menu: Menu) {
        if (SystemState.WorkStatus.PANIC == SystemState.getWorkStatus())
            menu.removeItem(R.id.action_logout)

        if (!ConfigurationStore.getInstance().orgConfigs.flagCheck(13, true))
            menu.removeItem(R.id.action_logout)

        val permissionProfileResolver = PermissionProfileResolver(ConfigurationStore.getInstance().userDetails)

        if (!permissionProfileResolver.isViewMessagesPermission())
            menu.removeItem(R.id.action_messages)

        if (permissionProfileResolver.isSosOrReporterConfiguration())
            menu.removeItem(R.id.action_profile)

        if (!permissionProfileResolver.isActiveRescuePermission() && !permissionProfileResolver.isReporterPermission())
            menu.removeItem(R.id.action_reporter)
    }

    // ---------------------------------- Menu icons management ------------------------------------

    private val dutyStatusIcon: Int
        @DrawableRes
        get() {
            // Logout overrides duty state. Otherwise ON_DUTY maps to onduty, ON_CALL to oncall,
            // and any other value to offline.
            if (LifeCycleShell.isLogoutActive) return R.drawable.status_offline

            when (MusScreensModel.getInstance(hostingActivity).currentDutyState) {
                MusScreensModel.DutyType.ON_DUTY -> return R.drawable.status_onduty
                MusScreensModel.DutyType.ON_CALL -> return R.drawable.status_oncall
                else -> return R.drawable.status_offline
            }
        }


    private val locationStatusIcon: Int
        @DrawableRes
        get() {
            val locationReportType = MusScreensModel.getInstance(hostingActivity).locationReportType
            val pm = LocationEngineKeeper.getInstance().locationPolicyManager

            // With a policy manager present, a do-not-report policy or missing background
            // permission forces red whatever the report type. A null manager skips this check.
            // Example: manager present, reporting allowed, permission granted, type STATIC gives
            // blue.
            if (pm != null && (pm.doNotReportLocations() || !LocationPermissions.hasBackgroundLocation(hostingActivity))) {
                return R.drawable.location_red
            }

            when (locationReportType) {
                MusScreensModel.LocationReportType.ACTIVE -> return R.drawable.location_green
                MusScreensModel.LocationReportType.STATIC -> return R.drawable.location_blue
                MusScreensModel.LocationReportType.NONE -> return R.drawable.location_red
                else -> return R.drawable.location_black
            }
        }


    /**
     * Holds the Menu given to attachMenu and redraws its icons in place through updateMenuIcons,
     * always on the main thread.
     */
    private inner class MenuRefresher(private val menu: Menu) :
        NetworkConnectivityManager.NetworkListener, OnLocationListener, SystemStateCallback {

        override fun networkDown() {
            postMenuUpdate(menu)
        }

        override fun networkUp() {
            postMenuUpdate(menu)
        }

        override fun onLocation(location: Location) {
            // A fix is followed by a redraw posted with a delay argument of 1000. A reported
            // location redraws at once through postMenuUpdate.
            JobManager.postMain({ updateMenuDelayed(menu) }, 1000)
        }

        override fun onLocationReported(location: Location) {
            postMenuUpdate(menu)
        }

        override fun onStateChanged(
            source: Any, eventName: String,
            workStatus: SystemState.WorkStatus, preparednessLevel: SystemState.PreparednessLevel
        ) {
            postMenuUpdate(menu)
        }

        private fun updateMenuDelayed(menu: Menu) {
            updateMenuIcons(menu)
        }

        private fun postMenuUpdate(menu: Menu) {
            JobManager.runMain { updateMenuOnMain(menu) }
        }

        private fun updateMenuOnMain(menu: Menu) {
            updateMenuIcons(menu)
        }
    }

    private inner class VideoListener : VideoStateStore.VideoStateListener {
        override fun onStateChange(state: VideoState) {
            // Any video state change triggers a full menu rebuild, not an icon redraw.
            invalidateMenuOnState(this@BaseMenuController)
        }
    }

    private inner class StateChangeListener : SystemStateCallback {

        override fun onStateChanged(
            source: Any, eventName: String,
            workStatus: SystemState.WorkStatus, preparednessLevel: SystemState.PreparednessLevel
        ) {
            invalidateMenuOnState(this@BaseMenuController)
        }
    }

    companion object {

        /**
         * Forwards to the controller's private scheduleMenuInvalidate, which both inner listeners
         * use.
         */
        private fun invalidateMenuOnState(controller: BaseMenuController) {
            controller.scheduleMenuInvalidate()
        }
    }
}
