/*
 * Runs a dashboard screen that pairs a Google map or a configured placeholder with a task list, a
 * button bar with badges, and info, count and quota bars. The view is built in onCreateView, the
 * map is chosen once the view exists, and then onResume, back-stack returns, config events, pushes
 * and incident changes all funnel into refreshData, which rebinds the info bar, reloads tasks,
 * reattaches map listeners and recentres the camera. DashboardTasksModel feeds task and marker
 * data back through OnDataReadyListener. detachMap in onStop and onDestroy drops the map listeners
 * and markers, and the next resume reattaches them. Scrolling the task list collapses or expands
 * the map.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.common.isVisibleRegionNullOrEmpty
import com.belrorix.android.apis.features.policies.ui.CustomPendingPolicyView
import com.belrorix.android.apis.features.quota.model.QuotaItem
import com.belrorix.android.apis.features.quota.presentation.QuotaViewModel
import com.belrorix.android.apis.features.quota.repo.QuotaRepo
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.dashboard.DashboardTasksModel
import com.belrorix.android.apis.model.dashboard.MapDataFetcher
import com.belrorix.android.apis.model.dashboard.data_structs.IncidentDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.PoiDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.TaskDescriptor
import com.belrorix.android.apis.model.dashboard.data_structs.UsersDescriptor
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.OnLocationListener
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicState
import com.belrorix.android.apis.model.pushnotifications.GenericPushType
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.model.pushnotifications.PushNotificationCallback
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsRegistrar
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.FragmentEventListener
import com.belrorix.android.apis.ui.screens.HubKeys
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.ui.screens.dashboard.presentation.DashboardViewModel
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.threading.VerboseStopwatch
import app.dashboard.ButtonBar
import app.dashboard.ViewModelButtonBar
import app.image.ImageLoader
import strings.localizedString
import ui.units.DensityConverter
import urls.UrlValidator
import java.lang.ref.Reference
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DashboardV2Fragment: CustomArgsFragment(), KoinComponent {
    /**
     * Shared timing log that marks the start and end of onCreateView.
     */
    private val stopwatch = VerboseStopwatch.collective("Dashboard", "Boot")
    /**
     * Layout params of the map container captured just before a collapse and put back on expand.
     */
    private var savedMapLayoutParams: LinearLayout.LayoutParams? = null
    private val userUpdateRepoLazy = inject<UserUpdateRepo>()
    private val mapDataFetcherLazy = inject<MapDataFetcher>()
    internal lateinit var buttonsBar: ButtonBar
    /**
     * Scoped to the host activity, so every fragment of that activity asking the same way shares
     * this QuotaViewModel instance.
     */
    private val quotaViewModelLazy: Lazy<QuotaViewModel> =
        viewModels<QuotaViewModel>(ownerProducer = { requireActivity() })

    private val pushRegistrar = CallbackRegistry.instance
        .register("PushNotificationRegistrar", PushNotificationsRegistrar::class.java) as PushNotificationsRegistrar

    private val configChangeRunnable = ConfigChangeRunnable()
    /**
     * Flipped by each my-location button click and reset on every back-stack change;
     * findBestLocation passes it to LocationFacade.
     */
    private var forceCurrentLocation = false
    /**
     * Starts true, so the first collapse saves the expanded layout params before any expand needs
     * them.
     */
    private var mapExpanded = true

    companion object {}

    private val incidentPushListener = IncidentPushListener()
    private val dynamicStatusHandler = DynamicStatusChangeHandler()
    /**
     * compareAndSet on this makes the placeholder fragment be added at most once per fragment
     * instance.
     */
    private val placeholderShown = AtomicBoolean(false)
    /**
     * Set by the button-bar observer to whether the bar has buttons; loadTasks fetches only while
     * it is true.
     */
    private var tasksNeedFetch = true
    /**
     * Created in setupGoogleMap and used by addMarkerFor to load marker icons; shut down in
     * onDestroyView.
     */
    private var markerManager: ImageLoader? = null
    /**
     * Scoped to this fragment through ViewModelProvider(this), unlike the activity-scoped quota
     * model.
     */
    private val dashboardViewModelLazy = lazy { createViewModel() }
    /**
     * Used as the monitor that serialises fetchDataForProjection.
     */
    internal val projectionLock = AtomicBoolean(false)
    /**
     * Used as the monitor in updateMapMarkers while the marker lists are copied and the redraw is
     * scheduled.
     */
    private val mapChangeLock = AtomicBoolean(false)
    private fun getDashboardViewModel(): DashboardViewModel {
        return dashboardViewModelLazy.value
    }

    private fun getQuotaViewModel(): QuotaViewModel {
        return quotaViewModelLazy.value
    }

    /**
     * Forwards LocationFacade fixes to the map's location-source callback and recentres the camera
     * on each one; created when the map activates the location source.
     */
    inner class LocationUpdatesListener(
        internal val googleMap: GoogleMap,
        internal val onLocationChangedListener: LocationSource.OnLocationChangedListener
    ) :
        OnLocationListener {
        /**
         * Fixes may arrive off the main thread, so the map work is posted to the view's lifecycle
         * scope on Main and is skipped once the view is gone.
         */
        override fun onLocation(location: Location) {
            if (isOutsideLifecycle("LocationUpdatesListener\$onLocation")) return
            getLifecycleScope()?.launch(Dispatchers.Main) {
                locationChanged(location)
            }
        }


        override fun onLocationReported(location: Location) {

        }
        private fun locationChanged(location: Location) {
            onLocationChangedListener.onLocationChanged(location)
            moveCameraTo(googleMap, location)
        }
    }

    /**
     * Centres on the fix at zoom level 15; does nothing once the fragment is outside its
     * lifecycle.
     */
    internal fun moveCameraTo(map: GoogleMap, location: Location) {
        if (isOutsideLifecycle("moveMapCameraToCentre"))
            return

        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    location.latitude,
                    location.longitude
                ), 15.0f
            )
        )
    }

    /**
     * Asks LocationFacade for its best known fix, optionally forcing a current one. Any exception
     * yields null. A null result also starts a readout so that a later call has a better chance of
     * finding a fix.
     */
    private fun findBestLocation(context: Context, force: Boolean): Location? {
        return try {
            val facade = LocationFacade.get(context)
                .setForceCurrentLocation(force)
            facade.bestLocation().also { location ->
                // If no location is known yet, trigger a readout and return null
                if (location == null) facade.triggerLocationReadoutWithoutSending()
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Blocks the calling thread for up to 10 * 1000L while it waits for a fix, so callers run it
     * on the IO dispatcher; the result, possibly null, goes straight to the callback.
     */
    private fun requestLocation(context: Context, callback: LocationResultCallback) {
        callback.onLocationResult(LocationFacade.get(context).setForceCurrentLocation(false).blockingRequestLocation(10 * 1000L))
    }

    private fun getMapDataFetcher() = mapDataFetcherLazy.value
    private fun getUserUpdateRepo() = userUpdateRepoLazy.value

    /**
     * Yields the host activity while one is attached and null otherwise, so callers can bail out
     * with ?: return.
     */
    private fun getActiveActivity(s: String?): FragmentActivity? {
        return if (activity != null && activity?.isFinishing != null) requireActivity() else null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without a host activity no view is built and null is returned.
        val activity = activity ?: return null
        stopwatch.log("Dashboard OnCreateView begins")
        val view = inflater.inflate(R.layout.dashboard_main_layout, container, false)
        val tasksList = view.findViewById<RecyclerView>(R.id.tasksList)
        // Loader for task-list images, passed to the adapter together with the model's current
        // task list.
        val imageLoader = ImageLoader(
            inflater.context,
            512 * 1024
        )
        val adapter = DashboardTaskAdapter(
            inflater.context,
            imageLoader,
            DashboardTasksModel.getInstance().getTasks()
        )
        tasksAdapter = adapter
        tasksList.adapter = adapter
        buttonsBar = ViewModelButtonBar(view, this, getQuotaViewModel()).apply {
            // Each time the button set changes: store the views for badge lookups, show the task
            // list only when the bar has buttons, and refresh the badges.
            getButtonViews().observe(viewLifecycleOwner) { map ->
                hubViews = map
                tasksNeedFetch = !buttonsBar.isBarEmpty()
                tasksList.visibility = if (tasksNeedFetch) View.VISIBLE else View.GONE
                updateBadgeCounts()
            }
        }
        adapter.listener = TaskClickListener()
        tasksList.layoutManager = DashboardLayoutManager(activity).setLayoutMaster(view)

        // One listener instance is kept under both fields; the lateinit field is what
        // attachMapListeners and detachMap hand to DashboardTasksModel.
        val dataListener = OnDataReadyListener(adapter)
        dashboardDataListener = dataListener
        onDataReadyListener = dataListener
        val infoBar = view.findViewById<View>(R.id.dashInfoBar)

        bindUserInfoBar(infoBar)
        // false means the map is treated as collapsed here, so the count bar stays hidden until a
        // later call passes the expanded state.
        updateDashboardBars(view, false)

        loadTasks("onCreateView")
        // Removed again in onDestroyView; returning to this fragment's back-stack entry triggers a
        // refresh.
        fragmentManager?.let {
            val listener = BackStackListener()
            backStackListener = listener
            it.addOnBackStackChangedListener(listener)
        }
        ConfigurationStore.getInstance().registrar.register(
            "DynamicStatusesChanged",
            dynamicStatusHandler
        )
        // Warms up LocationFacade off the main thread; the result is dropped, but a missing fix
        // starts a readout.
        lifecycleScope.launch(Dispatchers.IO) {
            findBestLocation(activity, false)
        }

        // Check if we are in panic
        val state: Set<PanicState?> = setOf(PanicState.COUNTDOWN, PanicState.MOVING_TO_PANIC, PanicState.PANIC)
        // Fast synchronous check: any of the three panic states sends the user straight to the
        // panic screen.
        val instance = PanicModel.getInstance(activity)
        if (state.contains(instance?.state)) {
            navigateTo(HubKeys.PANIC, null)
        }
        // Second check on IO, which uses isInPanic and navigates on Main only if it reports true.
        getLifecycleScope()?.launch(Dispatchers.IO) {
            // check if last panic needs handling
            checkPanic(activity)
        }

        // Both registrations are undone in onDestroyView.
        IncidentChangeRegistrar.register(incidentPushListener)
        pushRegistrar.register("GenericPn", incidentPushListener)
        stopwatch.log("Dashboard OnCreateView ends")
        return view
    }

    /**
     * Returns quietly when no PanicModel is available or the model is not in panic.
     */
    private suspend fun checkPanic(context: Context) {
        val model = PanicModel.getInstance(context) ?: return
        if (!model.isInPanic()) return
        withContext(Dispatchers.Main) { navigateTo(HubKeys.PANIC, null) }
    }

    /**
     * detachMap also runs in onStop; calling it twice only repeats the unregistering and clears an
     * already empty map.
     */
    override fun onDestroy() {
        detachMap()
        super.onDestroy()
    }

    /**
     * Undoes the registrations made in onCreateView and by the task adapter; the permission
     * callback is cleared so it is not unregistered twice.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        markerManager?.shutdown()
        IncidentChangeRegistrar.remove(incidentPushListener)
        pushRegistrar.unregister("GenericPn", incidentPushListener)

        backStackListener?.let {
            fragmentManager?.removeOnBackStackChangedListener(it)
        }

        permissionListener?.let {
            PermissionManager.instance.unregisterCallback(it)
        }
        permissionListener = null

        tasksAdapter?.unregisterConfigListener()
    }

    /**
     * Config listeners live only between onResume and onPause, so config events never refresh a
     * paused screen.
     */
    override fun onPause() {
        super.onPause()
        unregisterConfigListeners()
    }

    override fun onResume() {
        super.onResume()
        // refreshData also reattaches the map listeners that onStop removed through detachMap.
        registerConfigListeners()
        refreshData("onResume()")
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        detachMap()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows or hides the pending-policy view whenever the pending user-status flag changes; a
        // null value leaves it as is.
        getUserUpdateRepo().hasPendingUserStatus().observe(viewLifecycleOwner) { hasPending ->
            updatePolicyVisibilityFor(view, hasPending)
        }
        initMapOrPlaceholder(view)
    }

    private fun registerConfigListeners() {
        ConfigurationStore.getInstance().registrar.register("OrgConfigUpdatedEvent", configChangeRunnable)
        ConfigurationStore.getInstance().registrar.register("UserDetailsChangedEvent", configChangeRunnable)
    }

    private fun unregisterConfigListeners() {
        ConfigurationStore.getInstance().registrar.unregister("UserDetailsChangedEvent", configChangeRunnable)
        ConfigurationStore.getInstance().registrar.unregister("OrgConfigUpdatedEvent", configChangeRunnable)
    }

    /**
     * The placeholder is used only when the org config is valid, the permission profile asks for a
     * map URL, and that URL is non-empty. Otherwise the Google map is set up.
     */
    private fun initMapOrPlaceholder(view: View) {
        val orgConfigs = ConfigurationStore.getInstance().orgConfigs
        if (orgConfigs.isValid() && PermissionProfileResolver().getShouldShowMapUrl()) {
            // A configured map URL replaces the Google map with a placeholder
            val mapUrl = orgConfigs.get(CommonConsts.OrgConfigs.URL_MAP_PLACEHOLDER_FOR_PASSIVE)
            if (mapUrl != null && mapUrl.length > 0) {
                showMapPlaceholder()
                return
            }
        }
        setupGoogleMap(view)
    }

    /**
     * Null whenever the view does not exist, so `getLifecycleScope()?.launch` silently skips work
     * for a destroyed view.
     */
    private fun getLifecycleScope(): LifecycleCoroutineScope? {
        val owner = getViewLifecycleOwnerOrNull() ?: return null
        return owner.lifecycleScope
    }

    /**
     * Reading viewLifecycleOwner throws IllegalStateException when there is no view; that case
     * becomes null here.
     */
    private fun getViewLifecycleOwnerOrNull(): LifecycleOwner? {
        return try {
            viewLifecycleOwner
        } catch (ex: IllegalStateException) {
            null
        }
    }

    private fun setupGoogleMap(view: View) {
        // A fresh marker loader is created even when the map already exists, and the early return
        // that follows keeps the existing map.
        markerManager = ImageLoader(view.context, 512 * 1024)
        if (googleMap != null) return;
        if (isOutsideLifecycle("googleMapSetup 1")) return
        if (isOutsideLifecycle("googleMapSetup 2"))
            return
        // Reuses a map fragment already added under the "MapFragment" tag, for example after the
        // child fragments are restored, so that a second one is not stacked into mapContainer.
        val mapFragment = (childFragmentManager.findFragmentByTag("MapFragment") as SupportMapFragment?)
            ?: SupportMapFragment().also { frag ->
                childFragmentManager.beginTransaction()
                    .add(R.id.mapContainer, frag, "MapFragment")
                    .commit()
            }
        mapFragment.getMapAsync { map -> configureMap(map) }
    }


    /**
     * Tells whether the fragment is in a state where its UI must not be touched.
     * @param[description] - identifies the part of the flow that asks
     *
     * @return true when the fragment is outside its lifecycle
     */
    internal fun isOutsideLifecycle(description: String): Boolean {
        // Any single condition is enough to report true: no activity, detached, finishing
        // activity, removing, hidden, logout in progress, or no view.
        val outside = this.activity == null ||
                this.isDetached ||
                (this.activity?.isFinishing == true || this.isRemoving ||
                        this.isHidden || LifeCycleShell.isLogoutActive ||
                        this.view == null)
        // Summary of the failed conditions; it is assembled but not reported anywhere
        var report = "isOutsideLifecycle(): -----------------------------\n"
        if (this.activity == null) {
            report += "isOutsideLifecycle(): activity == null? " + (if (this.activity == null) "YES" else "no") + "\n"
        }
        if (this.isDetached) {
            report += "isOutsideLifecycle(): isDetached ? " + this.isDetached + "\n"
        }
        if (this.activity?.isFinishing == true) {
            report += "isOutsideLifecycle(): activity?.isFinishing ? " + this.activity?.isFinishing + "\n"
        }
        if (this.isRemoving) {
            report += "isOutsideLifecycle(): isRemoving: " + this.isRemoving + "\n"
        }
        if (this.isHidden) {
            report += "isOutsideLifecycle(): isHidden: " + this.isHidden + "\n"
        }
        if (LifeCycleShell.isLogoutActive) {
            report += "isOutsideLifecycle(): LifeCycleShell.isShuttingDown: " + LifeCycleShell.isLogoutActive + "\n"
        }
        return outside
    }
    /**
     * A failure while committing the placeholder transaction is swallowed, and the flag stays set.
     */
    private fun showMapPlaceholder() {
        if (!placeholderShown.compareAndSet(false, true)) return
        val placeholder = MapPlaceholderFragment()
        try {
            childFragmentManager.beginTransaction()
                .add(R.id.mapContainer, placeholder, placeholder.name)
                .commit()
        } catch (e: Exception) {
        }
    }

    /**
     * Gets a fix on IO with the blocking request, then moves the camera on Main; a null fix or a
     * missing map leaves the camera where it is.
     */
    private fun moveMapToCenter() {
        getActiveActivity("moveMapToCenter")?.let { c ->
            getLifecycleScope()?.launch(Dispatchers.IO) {
                requestLocation(c, object : LocationResultCallback {
                    override fun onLocationResult(location: Location?) {
                        if (location == null) return
                        getLifecycleScope()?.launch(Dispatchers.Main) {
                            googleMap?.let { moveCameraTo(it, location) }
                        }
                    }
                })
            }
        }
    }

    /**
     * Every gesture is disabled, so the camera moves only from code. googleMap is assigned once
     * the map is configured, before its listeners are attached.
     */
    private fun configureMap(map: GoogleMap) {
        // The map arrives asynchronously, so the fragment may already be leaving by then; in that
        // case the map is not configured and googleMap stays null.
        if (isOutsideLifecycle("googleMapSetup 3")) return
        map.uiSettings.apply {
            isScrollGesturesEnabled = false
            isRotateGesturesEnabled = false
            isTiltGesturesEnabled = false
            isZoomGesturesEnabled = false
            isZoomControlsEnabled = false
        }
        // The move listener set here is set again in attachMapListeners, so both paths install it.
        map.setOnCameraIdleListener(null)
        map.setOnCameraMoveListener { updateProjectionFromMap(map) }
        enableMyLocation(map)
        googleMap = map
        attachMapListeners()
    }

    /**
     * Runs on every camera move: the latest projection is kept, and data for its visible region is
     * requested.
     */
    private fun updateProjectionFromMap(map: GoogleMap) {
        projection = map.projection
        fetchDataForProjection(projection)
    }

    /**
     * Needs googleMap set, so it does nothing until configureMap finishes. It registers the
     * location listener and the model listener and restores the location source only if
     * enableMyLocation created one.
     */
    private fun attachMapListeners() {
        val map = googleMap ?: return
        getActiveActivity("onResumeGoogleMap")?.let {
            LocationFacade.get(it).registerForLocationUpdates(locationUpdatesListener)
        }
        DashboardTasksModel.getInstance().setOnTasksListener(onDataReadyListener)
        if (::locationSource.isInitialized) {
            map.setLocationSource(locationSource)
        }
        map.setOnCameraMoveListener { updateProjectionFromMap(map) }
    }

    /**
     * Undoes attachMapListeners and removes every marker. googleMap is kept, so setupGoogleMap
     * will not rebuild it, and the next refreshData reattaches the listeners.
     */
    private fun detachMap() {
        val map = googleMap ?: return
        LocationFacade.unregisterForLocationUpdates(locationUpdatesListener)
        DashboardTasksModel.getInstance().unsetOnTasksListener(onDataReadyListener)
        map.setOnCameraMoveListener(null)
        map.setLocationSource(null)
        map.clear()
    }

    internal var googleMap: GoogleMap? = null
    private var projection: Projection? = null

    private var backStackListener: BackStackListener? = null
    internal var locationUpdatesListener: LocationUpdatesListener? = null
    private var permissionListener: PermissionManager.PermissionCallback? = null

    /**
     * Posts refreshDataSync to the main thread through the view's scope; with no view, nothing is
     * posted.
     */
    private fun refreshData(from: String) {
        if (isOutsideLifecycle("refreshData")) return
        getLifecycleScope()?.launch(Dispatchers.Main) {
            refreshDataSync(from)
        }
    }


    /**
     * Must run on the main thread because it touches views and the map directly.
     */
    private fun refreshDataSync(from: String) {
        if (isOutsideLifecycle("refreshDataSync")) return
        view?.let {
            bindUserInfoBar(it.findViewById(R.id.dashInfoBar))
        }
        loadTasks(from)
        attachMapListeners()
        moveMapToCenter()
    }

    /**
     * Null incident or user lists count as empty. The lists are copied before the coroutine runs,
     * so later changes to the model's lists do not affect this redraw. The lock covers only the
     * copying and scheduling; the drawing itself happens later on Main.
     */
    private fun updateMapMarkers(list: ArrayList<IncidentDescriptor>?, list1: ArrayList<UsersDescriptor>?, list2: ArrayList<PoiDescriptor>) {
        if (isOutsideLifecycle("onMapChange Line 715")) return
        if (googleMap == null) return
        synchronized(mapChangeLock) {
            val incidents = ArrayList(list ?: emptyList())
            val mobileUsers = ArrayList(list1 ?: emptyList())
            val pois = ArrayList(list2)
            val scope = getLifecycleScope()
            scope?.launch(Dispatchers.Main) {
                if (googleMap != null) {
                    // Every existing marker is removed first. Users, then POIs, then incidents are
                    // redrawn, and each icon loads on its own, so markers appear in load order.
                    clearMap()
                    mobileUsers.forEach {
                        addMarkerFor(it.getIconUrl(), it.getLatitude(), it.getLongitude())
                    }
                    pois.forEach {
                        addMarkerFor(it.getIconUrl(), it.getLatitude(), it.getLongitude())
                    }
                    incidents.forEach {
                        addMarkerFor(it.getIncidentKindUrl(), it.getLatitude(), it.getLongitude())
                    }
                }

                updateDashboardBars(getView(), isMapExpanded())
            }
        }
    }

    /**
     * Draws a marker only for a URL that UrlValidator accepts and coordinates within the ranges
     * checked here. The icon loads asynchronously and is scaled to a square of 20 dp converted to
     * pixels; a null bitmap means no marker.
     */
    internal fun addMarkerFor(url: String?, lat: Double, lon: Double) {
        if (isOutsideLifecycle("addMarker")) return
        if (UrlValidator.isValidUrl(url) && lat in -180.0..180.0 && lon in -360.0..360.0) {
            val activity = getActiveActivity("addMarker") ?: return
            val iconSize = DensityConverter.convertDpToPx(activity, 20)
            markerManager?.load(url) { _, bitmap: Bitmap? ->
                if (bitmap == null) return@load
                googleMap?.addMarker(
                    MarkerOptions()
                        .position(LatLng(lat, lon))
                        .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true)))
                )
            }
        }
    }

    internal fun clearMap() {
        googleMap?.clear()
    }

    private val tasksModel
        get() = DashboardTasksModel.getInstance()

    private var tasksAdapter: DashboardTaskAdapter? = null


    internal var hubViews: EnumMap<HubKeys, View?>? = null

    /**
     * A positive count writes the number and shows the badge, e.g. 3 shows "3". Zero hides the
     * badge and keeps its old text. A null button view is ignored.
     */
    private fun setBadgeCount(count: Int, btnView: View?) {
        if (btnView != null) {
            val view = btnView.findViewById<TextView>(R.id.dashboardButtonBadge)
            if (count > 0) view.text = count.toString()

            val visibility = if (count > 0) View.VISIBLE else View.GONE

            view.setVisibility(visibility)
        }
    }

    /**
     * Counts only INCIDENT and MESSAGE tasks from the model; other types add to neither badge.
     */
    internal fun updateBadgeCounts() {
        val list = DashboardTasksModel.getInstance().getTasks();

        var incidentsCount = 0;
        var messagesCount = 0;

        for (task in list) {
            if (task.type == TaskDescriptor.Type.INCIDENT) incidentsCount++
            else if (task.type == TaskDescriptor.Type.MESSAGE) messagesCount++;
        }

        setBadgeCount(incidentsCount, hubViews?.get(HubKeys.INCIDENTS))
        setBadgeCount(messagesCount, hubViews?.get(HubKeys.MESSAGE))
    }

    private var dashboardDataListener: DashboardTasksModel.OnDataReadyListener? = null
    private lateinit var onDataReadyListener: OnDataReadyListener
    private lateinit var locationSource: LocationSource


    /**
     * Also stores the source in the lateinit field so attachMapListeners can reinstall it later.
     * activate builds the location listener, centres on a known fix and fetches data for that
     * view, then subscribes to updates; deactivate unsubscribes and drops the listener.
     */
    private fun createLocationSource(map: GoogleMap): LocationSource {
        locationSource = object : LocationSource {
            override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
                locationUpdatesListener = LocationUpdatesListener(map, onLocationChangedListener)
                val ac = getActiveActivity("initLocationSourceListener") ?: return
                findBestLocation(ac, false)?.let {
                    moveCameraTo(map, it)
                    fetchDataForProjection(map.projection)
                }
                LocationFacade.get(ac).registerForLocationUpdates(locationUpdatesListener)
            }

            override fun deactivate() {
                LocationFacade.unregisterForLocationUpdates(locationUpdatesListener)
                locationUpdatesListener = null

            }

        }
        return locationSource
    }

    /**
     * Receives DashboardTasksModel callbacks: map data is redrawn like in updateMapMarkers, and
     * task changes go to the adapter and the badges.
     */
    inner class OnDataReadyListener(
        private val adapter: DashboardTaskAdapter
    ) : DashboardTasksModel.OnDataReadyListener {
        override fun onMapChange(
            dashboardIncidents: ArrayList<IncidentDescriptor>?,
            dashboardMobileUsers: ArrayList<UsersDescriptor>?,
            pois: ArrayList<PoiDescriptor>
        ) {
            if (isOutsideLifecycle("onMapChange Line 856")) return
            googleMap ?: return
            // Copies are taken before the coroutine starts, so the marker redraw works on a
            // snapshot of the model's lists.
            val incidents = ArrayList(dashboardIncidents ?: emptyList())
            val users = ArrayList(dashboardMobileUsers ?: emptyList())
            val poiList = ArrayList(pois)
            getLifecycleScope()?.launch(Dispatchers.Main) {
                if (googleMap != null) {
                    clearMap()
                    users.forEach {
                        addMarkerFor(it.getIconUrl(), it.getLatitude(), it.getLongitude())
                    }
                    poiList.forEach {
                        addMarkerFor(it.getIconUrl(), it.getLatitude(), it.getLongitude())
                    }
                    incidents.forEach {
                        addMarkerFor(it.getIncidentKindUrl(), it.getLatitude(), it.getLongitude())
                    }
                }
            }
            // Uses the fragment's scope rather than the view's, so the update can run without a
            // view; updateDashboardBars then returns on the null view.
            this@DashboardV2Fragment.lifecycleScope.launch(Dispatchers.Main) {
                updateDashboardBars(getView(), isMapExpanded())
            }

        }


        /**
         * The adapter gets a copy, so later changes to the model's list do not change its data
         * directly.
         */
        override fun onTasksChange(tasks: ArrayList<TaskDescriptor>) {
            if (isOutsideLifecycle("OnDataReadyListener.onTasksChange")) return
            val list = ArrayList(tasks)
            adapter.updateTasks(list)
            updateBadgeCounts()
        }
    }

    private inner class BackStackListener : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            // Only when this fragment's own name is the top entry is its view made visible again
            // and refreshed, as happens when the user returns to it.
            forceCurrentLocation = false
            fragmentManager?.let {
                if (it.backStackEntryCount > 0) {
                    fragmentManager?.getBackStackEntryAt(it.backStackEntryCount - 1)?.name.let { name ->
                        if (name == this@DashboardV2Fragment.name) {
                            view?.visibility = View.VISIBLE
                            refreshData("onBackStackChanged()")
                        }

                    }
                }
            }
        }
    }

    /**
     * The projection lock serialises callers. SOS-only profiles never fetch. Map-projection
     * permission is needed unless the user is in panic: allowed false with panic true proceeds,
     * allowed false without panic stops. The fetch receives the far-right corner's latitude and
     * longitude, then the near-left corner's, on IO.
     */
    internal fun fetchDataForProjection(projection: Projection?) {
        synchronized(projectionLock) {
            if (PermissionProfileResolver().isSosOnly) return
            val hostActivity = getActiveActivity("fetchDataForProjection") ?: return
            if (!PermissionProfileResolver().allowedToUseMapProjection()
                && PanicModel.getInstance(hostActivity)?.isInPanic() != true) return
            if (projection.isVisibleRegionNullOrEmpty()) return
            val visibleRegion = projection?.visibleRegion ?: return
            getLifecycleScope()?.launch(Dispatchers.IO) {
                getMapDataFetcher().fetchMapData(
                    visibleRegion.farRight.latitude,
                    visibleRegion.farRight.longitude,
                    visibleRegion.nearLeft.latitude,
                    visibleRegion.nearLeft.longitude
                )
                withContext(Dispatchers.Main) {
                    projectionLock.set(false)
                }
            }
        }
    }

    private fun forceCurrentLocation(): Boolean {
        return forceCurrentLocation
    }

    interface LocationResultCallback {
        fun onLocationResult(location: Location?)
    }

    /**
     * Without fine or coarse location permission, the user sees a dialog and the map gets no
     * location source. With either one, my-location is enabled with the custom source and click
     * listener.
     */
    private fun enableMyLocation(map: GoogleMap) {
        val ac = getActiveActivity("initMapLocation") ?: return
        if (ContextCompat.checkSelfPermission(ac, Manifest.permission.ACCESS_FINE_LOCATION) != 0 &&
            ContextCompat.checkSelfPermission(ac, Manifest.permission.ACCESS_COARSE_LOCATION) != 0
        ) {
            AlertDialog.Builder(ac)
                .run {
                    setTitle("Location permissions are missing")
                    setMessage("Please grant to center the map")
                    create().show()
                }
        } else {
            map.isMyLocationEnabled = true
            map.setLocationSource(createLocationSource(map))
            map.setOnMyLocationButtonClickListener(MyLocationClickListener())
        }
    }


    /**
     * Each click flips forceCurrentLocation: the first click forces a current fix, the second goes
     * back to any best fix, and so on. A fix found is pushed through the location listener to move
     * the dot and the camera. Returning true consumes the click, so the map's default button
     * behaviour does not run.
     */
    private inner class MyLocationClickListener : GoogleMap.OnMyLocationButtonClickListener {
        override fun onMyLocationButtonClick(): Boolean {
            forceCurrentLocation = !forceCurrentLocation
            getActiveActivity("OnRefreshMapLocationButtonClickListener\$onMyLocationButtonClick")?.let { c ->
                findBestLocation(c, forceCurrentLocation())?.let { currentLocation ->
                    locationUpdatesListener?.onLocation(currentLocation)
                }
            }
            refreshData("OnRefreshMapLocationButtonClickListener$.onMyLocationButtonClick")
            return true
        }

    }
    /**
     * Registered for org-config and user-details events in onResume; each event schedules a full
     * refresh.
     */
    private inner class ConfigChangeRunnable : Runnable {
        override fun run() = refreshData("OnConfigChangeRunnable$.run()")
    }

    /**
     * Collapses and expands the map from list scrolling. scrollThreshold is 3 mm in pixels for
     * this display, and once one toggle happens, further scrolling is ignored for 500 ms.
     */
    private inner class DashboardLayoutManager internal constructor(context: Context) :
        LinearLayoutManager(context) {
        private var layoutMaster: View? = null
        private var lastScrollTime: Long = 0
        private val scrollThreshold: Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_MM,
            3.0f,
            this@DashboardV2Fragment.resources.displayMetrics
        )

        fun setLayoutMaster(layoutMaster: View): DashboardLayoutManager {
            this.layoutMaster = layoutMaster
            return this
        }

        override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
            if (state == null) return 0
            // Inside the 500 ms window after a toggle, every scroll reports zero movement, so one
            // fling cannot collapse and then expand.
            if (isRecentlyScrolled()) return 0
            val scrolled = super.scrollVerticallyBy(dy, recycler, state)
            // Part of dy the list could not use: pulling down at the top gives dy -40 and scrolled
            // 0, so overscroll is -40.
            val overscroll = dy - scrolled
            // While expanded, scrolling past the first item or further than the threshold
            // collapses the map.
            if (isMapExpanded() && (findFirstVisibleItemPosition() > 0 || computeVerticalScrollOffset(state) > scrollThreshold)) {
                recordScrollTime()
                setMapCollapsed(true, layoutMaster)
                return scrolled
            }
            // While collapsed, an unused pull beyond the threshold expands the map again: with a
            // 20 px threshold, an overscroll of -40 qualifies and -10 does not. The list then
            // jumps back to the top.
            if (overscroll <= 0 && overscroll < -scrollThreshold && !isMapExpanded()) {
                recordScrollTime()
                setMapCollapsed(false, layoutMaster)
                scrollToPosition(0)
            }
            return scrolled
        }

        fun recordScrollTime() {
            lastScrollTime = System.currentTimeMillis()
        }

        fun isRecentlyScrolled(): Boolean {
            return System.currentTimeMillis() - lastScrollTime < 500L
        }
    }

    /**
     * Returns early when the state is already the requested one, so the expanded layout params are
     * saved on the way into a collapse and are always set before an expand restores them.
     */
    private fun setMapCollapsed(collapsed: Boolean, view: View?) {
        val context: Context = activity ?: return
        if (view == null) return
        if (mapExpanded == !collapsed) return
        mapExpanded = !collapsed
        view.findViewById<View>(R.id.dashboardToolbar).visibility = if (mapExpanded) View.VISIBLE else View.GONE
        updateDashboardBars(view, mapExpanded)
        val mapContainerLayout = view.findViewById<RelativeLayout>(R.id.mapContainerLayout)
        if (!mapExpanded) {
            savedMapLayoutParams = mapContainerLayout.layoutParams as LinearLayout.LayoutParams
        }
        val res = context.resources ?: return
        // Collapsed layout: a strip of the retracted height, with the map the retracted width
        // beside the incident and responder count texts.
        val retractedHeight = res.getDimension(R.dimen.retractedMapContainerSize).toInt()
        val retractedWidth = res.getDimension(R.dimen.retractedMapWidth).toInt()
        val mapContainer = view.findViewById<View>(R.id.mapContainer)
        val containerParams: LinearLayout.LayoutParams?
        val mapParams: RelativeLayout.LayoutParams
        if (!mapExpanded) {
            containerParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, retractedHeight)
            mapParams = RelativeLayout.LayoutParams(retractedWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            val incidentsCount = DashboardTasksModel.getInstance().getIncidentsCount()
            val usersCount = DashboardTasksModel.getInstance().getUsersCount()
            (view.findViewById<View>(R.id.numIncidentsText) as TextView).text =
                if (incidentsCount != 1) str(R.string.numIncidentsFormat, incidentsCount) else str(R.string.oneIncident)
            (view.findViewById<View>(R.id.numRespondersText) as TextView).text =
                if (usersCount != 1) str(R.string.numRespondersFormat, usersCount) else str(R.string.oneResponder)
        } else {
            containerParams = savedMapLayoutParams
            mapParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        mapContainerLayout.layoutParams = containerParams
        mapContainer.layoutParams = mapParams
        view.findViewById<View>(R.id.retractedMapDetailsContainer).visibility =
            if (!mapExpanded) View.VISIBLE else View.GONE
        // The my-location button shows only while the map is expanded, and while collapsed a tap
        // on the strip expands the map again.
        googleMap?.uiSettings?.isMyLocationButtonEnabled = mapExpanded
        if (!mapExpanded) {
            mapContainerLayout.setOnClickListener { setMapCollapsed(false, view) }
        } else {
            mapContainerLayout.setOnClickListener(null)
        }
    }

    internal fun isMapExpanded():Boolean {
        return mapExpanded
    }

    /**
     * The SOS clarification bar shows for passive profiles with the SOS role. The count bar is
     * built only when the second argument is true, and shows only if the profile may see at least
     * one of the two counts and that count is above zero. For example, 1 incident and 0 users show
     * "one incident" alone.
     */
    internal fun updateDashboardBars(view: View?, boolean: Boolean) {
        if (view == null) return
        if (!activityIsActive()) return
        val resolver = PermissionProfileResolver()
        view.findViewById<View>(R.id.dashSosClarificationBar).visibility =
            if (resolver.isPassive && resolver.isSosRoleEnabled) View.VISIBLE else View.GONE
        val showCountBar: Boolean
        if (boolean) {
            val incidentsCount = DashboardTasksModel.getInstance().getIncidentsCount()
            val usersCount = DashboardTasksModel.getInstance().getUsersCount()
            val incidentsText = view.findViewById<TextView>(R.id.dashCountBarIncidents)
            val respondersText = view.findViewById<TextView>(R.id.dashCountBarResponders)
            val showResponders = resolver.canSeeUsersInMap() && usersCount > 0
            val showIncidents = resolver.canSeeIncidentsInMap() && incidentsCount > 0
            incidentsText.text =
                if (incidentsCount != 1) str(R.string.numIncidentsFormat, incidentsCount) else str(R.string.oneIncident)
            respondersText.text =
                if (usersCount != 1) str(R.string.numRespondersFormat, usersCount) else str(R.string.oneResponder)
            incidentsText.visibility = if (showIncidents) View.VISIBLE else View.GONE
            respondersText.visibility = if (showResponders) View.VISIBLE else View.GONE
            showCountBar = showIncidents || showResponders
        } else {
            showCountBar = false
        }
        view.findViewById<View>(R.id.dashCountBar).visibility = if (showCountBar) View.VISIBLE else View.GONE
        val outOfQuota = view.findViewById<TextView>(R.id.dashboardOutOfQuota)
        outOfQuota.text = localizedString(R.string.dashboardOutOfQuota)
        // Both observers hide or show the out-of-quota notice for the OpenIncident quota: one
        // follows that single item, the other the full changed list.
        getQuotaViewModel().getQuotaItem(QuotaRepo.QuotaType.OpenIncident).observe(viewLifecycleOwner) { item ->
            updateQuotaVisibility(outOfQuota, item)
        }
        getQuotaViewModel().onQuotaChanged.observe(viewLifecycleOwner) { list ->
            updateOutOfQuotaVisibility(outOfQuota, list)
        }
    }

    private fun updateQuotaVisibility(textView: TextView, quotaItem: QuotaItem?) {
        quotaItem?.let { textView.visibility = if (it.hasQuota()) 8 else 0 }
    }

    /**
     * The first list item whose type value matches OpenIncident decides visibility; with no match,
     * the text view is left unchanged.
     */
    private fun updateOutOfQuotaVisibility(textView: TextView, value: List<QuotaItem>) {
        var quotaItem: QuotaItem? = null
        val it = value.iterator()
        while (true) {
            if (!it.hasNext()) {
                break
            }
            val next = it.next()
            if (next.quotaTypeValue == QuotaRepo.QuotaType.OpenIncident.value) {
                quotaItem = next
                break
            }
        }
        quotaItem?.let { textView.visibility = if (it.hasQuota()) 8 else 0 }
    }

    private fun bindUserInfoBar(view: View) {
        val userDetails = ConfigurationStore.getInstance().userDetails
        val usernameText = view.findViewById<TextView>(R.id.dashInfoBarUsername)
        val shiftText = view.findViewById<TextView>(R.id.dashInfoBarShift)
        val unitText = view.findViewById<TextView>(R.id.dashInfoBarUnit)
        // Null name parts are dropped before joining, so a missing last name gives just the first
        // name, and both missing give an empty string.
        val fullName = listOfNotNull(userDetails.firstName, userDetails.lastName).joinToString(" ")
        setInfoText(usernameText, fullName, R.string.userName)
        setInfoText(shiftText, userDetails.shift, R.string.shift)
        setInfoText(unitText, userDetails.unitName, R.string.unit)
    }

    /**
     * Empty text hides the view and leaves the label text behind; a labelRes of 0 or less gives
     * empty text instead.
     */
    private fun setInfoText(view: TextView, text: String, labelRes: Int) {
        if (text.length > 0) {
            view.text = text
            view.visibility = View.VISIBLE
        } else {
            view.text = if (labelRes > 0) localizedString(labelRes) else ""
            view.visibility = View.GONE
        }
    }

    private fun createViewModel(): DashboardViewModel {
        return ViewModelProvider(this).get(DashboardViewModel::class.java)
    }

    /**
     * A new observer is registered on each call. The task fetch starts only when the view's scope
     * exists; otherwise the method returns.
     */
    private fun loadTasks(from: String?) {
        if (tasksNeedFetch) {

            getDashboardViewModel().fetchTasks().observe(viewLifecycleOwner) { changed ->
                onTasksUpdated(changed)
            }
            getMapDataFetcher().ioFetchTasks(getLifecycleScope() ?: return)
        }
    }

    /**
     * Whatever value the fetch emits, markers are redrawn from the model's current incident, user
     * and POI lists.
     */
    private fun onTasksUpdated(task: Boolean?) {
        tasksModel.apply {
            updateMapMarkers(dashboardIncidents, dashboardMobileUsers, pois)
        }
    }

    /**
     * Registered in onCreateView for dynamic-status changes; it schedules refreshDataSync on Main.
     */
    inner class DynamicStatusChangeHandler : Runnable {
        override fun run() {
            if (isOutsideLifecycle("DynamicStatusChangeHandler")) return
            getLifecycleScope()?.launch(Dispatchers.Main) {
                refreshDataSync("DynamicStatusChangeHandler")
            }
        }
    }
    private inner class IncidentPushListener : PushNotificationCallback, IncidentChangeRegistrar.OnIncidentChangeListener {

        /**
         * Of the generic pushes, only unit assignment and removal trigger a refresh.
         */
        override fun onPush(context: Context, pnGenPayload: PNGenPayload) {
            if (pnGenPayload.type == GenericPushType.REMOVED_FROM_UNIT ||
                pnGenPayload.type == GenericPushType.ASSIGN_TO_UNIT
            ) {
                refreshData("IncidentChangeHandler$.onPush(): ${pnGenPayload.type}")
            }
        }

        override fun onPush(context: Context, mmisCode: Int, pnData: PNData) {
            refreshData("IncidentChangeHandler$.onPush(): mmisCode = $mmisCode")
        }

        override fun onIncidentChange(
            eventType: IncidentChangeRegistrar.Event,
            incidentId: Long,
            statusId: Int
        ) {
            refreshData("IncidentChangeHandler$.onIncidentChange")
        }
    }

    private fun updatePolicyVisibilityFor(view: View, bool: Boolean?) {
        bool?.let {
            view.findViewById<CustomPendingPolicyView>(R.id.customPendingPolicyView)
                .setVisibility(if (it) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Responders who tap an incident open the responder screen for that incident. Message tasks
     * open the message screen. Any other tap does nothing.
     */
    inner class TaskClickListener : DashboardTaskAdapter.OnTaskClickListener {
        override fun onTaskClick(position: Int, descriptor: TaskDescriptor?) {
            if (descriptor == null) return
            val instance = ConfigurationStore.getInstance()
            if (descriptor.isIncident() && PermissionProfileResolver(instance.userDetails).isResponder) {
                navigateTo(
                    HubKeys.RESPONDER,
                    IntentFactory.createIncidentBundle(instance.orgId, instance.userId, descriptor.incidentId)
                )
                return
            }
            if (descriptor.isMessage()) {
                navigateTo(
                    HubKeys.MESSAGE,
                    IntentFactory.createTestMessageBundle(instance.orgId, instance.userId, descriptor.messageId)
                )
            }
        }

    }

    /**
     * The target HubKeys name is stored under the HubKeys class name in the given bundle, or in a
     * new one when it is null. The event goes to the listener behind interactionListenerRef; if
     * the reference is missing or already cleared, nothing happens.
     */
    fun navigateTo(requestedToNavigateTo: HubKeys, d: Bundle?) {
        val bundle = d ?: Bundle()
        bundle.putString(HubKeys::class.java.name, requestedToNavigateTo.name)
        val weakReference: Reference<FragmentEventListener?>? =
            interactionListenerRef as Reference<FragmentEventListener?>?

        if (weakReference != null) {
            val listener = weakReference.get()
            if (listener != null) {
                listener.onFragmentEvent(this, "SelectDashItem", bundle)
            }
        }
    }
}
