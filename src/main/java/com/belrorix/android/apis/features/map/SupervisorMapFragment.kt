/*
 * Shows a map of markers, polygons and circles fetched for the visible region through
 * SupervisorMapViewModel, with popups for filters, map settings and locking the camera on the user
 * or on a selected marker. onCreateView checks location permission and either shows an error panel
 * or wires the views and asks for the map asynchronously. Once the map is ready, the repos are
 * built, the map is configured, the googleMap field is set and LiveData observers feed fetched
 * data into each repo's onFetch. Throttled camera moves and filter changes call getMarkers and
 * getPolygons, which request data for the current projection. Location fixes from the view model's
 * location source enter onLocationChanged, which moves the camera while isMapLocked allows it;
 * isMapLocked, lastCameraLocation and googleMap are shared across these paths.
 */
package com.belrorix.android.apis.features.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.common.equalsCoordinates
import com.belrorix.android.apis.features.common.equalsProjection
import com.belrorix.android.apis.features.common.toLatLng
import com.belrorix.android.apis.features.map.model.ClassType
import com.belrorix.android.apis.features.map.model.MarkerData
import com.belrorix.android.apis.features.map.model.NProjection
import com.belrorix.android.apis.features.map.presentation.SupervisorMapViewModel
import com.belrorix.android.apis.features.map.repo.CirclesRepo
import com.belrorix.android.apis.features.map.repo.MarkersRepo
import com.belrorix.android.apis.features.map.repo.PolygonsRepo
import com.belrorix.android.apis.features.map.repo.SupervisorMapRepo
import com.belrorix.android.apis.features.map.util.Actions
import com.belrorix.android.apis.features.map.util.CustomInfoWindowAdapter
import com.belrorix.android.apis.features.map.util.throttleLatest
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.ui.arguments.ScreenArguments
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.utils.legacy.LegacyUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.resourceString

/**
 * Also a KoinComponent, so supervisorMapRepo is resolved with inject() and not passed in by a
 * caller.
 */
class SupervisorMapFragment : CustomArgsFragment(), KoinComponent {

    companion object {
        const val LOG_TAG = "SupervisorMapFragment"

        /**
         * Zoom used only for the first camera move from a location fix; later fixes pan without
         * changing zoom.
         */
        private const val ZOOM_LEVEL = 15f
        /**
         * Upper bound passed to setMaxZoomPreference in initMap.
         */
        private const val MAX_ZOOM_LEVEL = 20f
        private const val MIN_ZOOM_LEVEL = 5f
        private const val MAP_FRAGMENT_TAG = "MapFragmentTag"
        /**
         * Window given to both throttleLatest wrappers below for camera-move events.
         */
        private const val THROTTLE_LATEST_MS = 1000L
        /**
         * Precision argument passed to equalsProjection and equalsCoordinates when deciding
         * whether the view or the position has changed enough to act on.
         */
        private const val COORDINATE_ACCURACY = 5
    }

    /**
     * Holds the persisted lock, settings and filter state that the popups read at setup and write
     * back on change.
     */
    private val supervisorMapRepo: SupervisorMapRepo by inject()

    /**
     * Three states: null means not yet read from lockRepo, and onLocationChanged treats null like
     * true and loads the stored value on the first fix that moves the camera. setLockOn only acts
     * on false, so null is left as it is.
     */
    private var isMapLocked: Boolean? = null
    private var lastMapProjection: Projection? = null
    /**
     * Null until a location fix moves the camera, which makes that first move zoom to ZOOM_LEVEL.
     * onCameraMoved replaces it with a new Location, so later fixes only pan.
     */
    private var lastCameraLocation: Location? = null

    /**
     * The two wrappers are chained: throttleLatest forwards into onCameraMovedThrottle, which
     * forwards into onCameraMoved, both with THROTTLE_LATEST_MS and lifecycleScope. The Long
     * passed in is a timestamp, and onCameraMoved ignores it.
     */
    private val onCameraMovedThrottle: (Long) -> Unit = throttleLatest<Long>(THROTTLE_LATEST_MS, lifecycleScope, ::onCameraMoved)
    /**
     * Called by the camera-move listener, both the one set in initListeners and the one restored
     * in onLocationChanged.
     */
    val throttleLatest: (Long) -> Unit = throttleLatest<Long>(THROTTLE_LATEST_MS, lifecycleScope, onCameraMovedThrottle)

    /**
     * Set in initControllerViews. onProgress writes to these views, so they must exist before any
     * repo or centerMap calls it.
     */
    private lateinit var progressBar: ProgressBar
    internal lateinit var infoLayout: View
    private lateinit var infoTextView: TextView
    private lateinit var mapSettingsImageView: ImageView
    private lateinit var lockMapImageView: ImageView
    private lateinit var mapFilterImageView: ImageView
    private lateinit var centerMapImageView: ImageView
    private lateinit var progressLayout: View

    /**
     * Created only in the getMapAsync callback. initObserves passes their onFetch methods as
     * observers, so it must run after initRepos.
     */
    private lateinit var markersRepo: MarkersRepo
    private lateinit var polygonsRepo: PolygonsRepo
    private lateinit var circlesRepo: CirclesRepo

    private lateinit var lockMapSettingSwitchCompat: SwitchCompat

    /**
     * Stays null until the map is fully configured in setupMap, so the null checks in getMarkers,
     * getPolygons, onLocationChanged and the settings listeners make them do nothing before then.
     */
    internal var googleMap: GoogleMap? = null

    /**
     * On first access this registers the view model as a lifecycle observer and subscribes to
     * every filter LiveData with the view lifecycle. LiveData delivers the current value on
     * subscription, so each filter calls onFilterChanged at once; a null value counts as false.
     */
    internal val viewModel: SupervisorMapViewModel by lazy {
        ViewModelProvider(this)[SupervisorMapViewModel::class.java].also {
            lifecycle.addObserver(it)

            supervisorMapRepo.filtersRepo.filtersMap.forEach { entry ->
                entry.value.observe(viewLifecycleOwner) { isSelected ->
                    onFilterChanged(entry.key, isSelected ?: false)
                }
            }
        }
    }

    /**
     * Without location permission only the error panel is set up. initViews and setupMap are
     * skipped, so the lateinit views and repos stay unset.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val supervisorMapLayout = inflater.inflate(R.layout.supervisor_map_fragment, container, false)
        if (!hasPermissions()) {
            setUpError(supervisorMapLayout)
            return supervisorMapLayout
        }
        initViews(supervisorMapLayout)
        setupMap(supervisorMapLayout, savedInstanceState)
        return supervisorMapLayout
    }

    /**
     * Re-applies a lock on the selected marker each time the fragment starts; onLockMarker does
     * nothing when no marker is selected.
     */
    override fun onStart() {
        super.onStart()
        onLockMarker()
    }

    /**
     * force skips the comparison with lastMapProjection, as onFilterChanged needs after a filter
     * toggle. launchWhenCreated suspends the request until the lifecycle is at least CREATED.
     */
    private fun getMarkers(force: Boolean) {
        googleMap?.projection?.let {
            if (force || !it.equalsProjection(lastMapProjection, COORDINATE_ACCURACY)) {
                lifecycleScope.launchWhenCreated {
                    viewModel.getMarkers(NProjection(it))
                }
            }
        }
    }

    /**
     * Same gating as getMarkers, but requests polygons.
     */
    private fun getPolygons(force: Boolean) {
        googleMap?.projection?.let {
            if (force || !it.equalsProjection(lastMapProjection, COORDINATE_ACCURACY)) {
                lifecycleScope.launchWhenCreated {
                    viewModel.getPolygons(NProjection(it))
                }
            }
        }
    }

    /**
     * Either fine or coarse location permission is enough for the map to be shown.
     */
    private fun hasPermissions(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The lock icon starts from the persisted lockRepo flag. The call to onProgress(true) at the
     * end shows the overlay and disables the controls until onProgress(false) runs. centerMap
     * makes that call, and the repos receive onProgress as a callback.
     */
    private fun initControllerViews(supervisorMapLayout: View) {
        progressBar = supervisorMapLayout.findViewById(R.id.progressBar)
        progressLayout = supervisorMapLayout.findViewById<View>(R.id.progressLayout).apply {
            // The progress overlay takes taps while it is visible and answers them with a short
            // snackbar.
            setOnClickListener {
                Snackbar.make(progressBar, resourceString(R.string.map_is_updating), Snackbar.LENGTH_SHORT).show()
            }
        }

        infoLayout = supervisorMapLayout.findViewById(R.id.infoLayout)
        infoTextView = supervisorMapLayout.findViewById(R.id.infoTextView)
        mapSettingsImageView = supervisorMapLayout.findViewById(R.id.mapSettingsImageView)
        lockMapImageView = supervisorMapLayout.findViewById<ImageView>(R.id.lockMapImageView).apply {
            setImageResource(
                when (supervisorMapRepo.lockRepo.isMapLocked) {
                    true -> R.drawable.ic_lock
                    false -> R.drawable.ic_unlock
                }
            )
        }
        mapFilterImageView = supervisorMapLayout.findViewById(R.id.mapFilterImageView)
        centerMapImageView = supervisorMapLayout.findViewById<ImageView>(R.id.centerMapImageView).apply {
            setOnClickListener {
                centerMap()
            }
        }
        onProgress(true)
    }

    /**
     * The click handler casts marker.tag to MarkerData, so every marker whose info window can be
     * opened must carry a MarkerData tag. The handler passed to Actions.onAction depends on the
     * class type: Incident and Mission go to callInteractionListener, Asset opens the asset search
     * with the action string as the key, POI opens navigation, and any other type gets a handler
     * that returns true and does nothing.
     */
    private fun initInfoWindow(googleMap: GoogleMap) {
        googleMap.setInfoWindowAdapter(CustomInfoWindowAdapter(requireContext(), viewModel))
        googleMap.setOnInfoWindowClickListener { marker ->
            Actions.onAction(
                context = requireContext(),
                markerData = marker.tag as MarkerData,
                action = when ((marker.tag as MarkerData).getClassType()) {
                    ClassType.Incident, ClassType.Mission -> ::callInteractionListener
                    ClassType.Asset -> { action, _ ->
                        navigateToAssetLookupScreen(action)
                    }
                    ClassType.POI -> ::navigateToPoi
                    else -> { _, _ -> true }
                }
            )
        }
    }

    /**
     * Every camera move passes the current time into the throttle chain. The empty idle listener
     * is replaced by onLocationChanged whenever it moves the camera itself.
     */
    private fun initListeners(googleMap: GoogleMap) {
        googleMap.setOnCameraMoveListener {
            throttleLatest(System.currentTimeMillis())
        }

        googleMap.setOnCameraIdleListener {
        }
    }

    /**
     * The lint check is suppressed because isMyLocationEnabled needs location permission. setupMap
     * is only reached after hasPermissions passed in onCreateView. The persisted map type and
     * traffic flag are applied before the location source is set.
     */
    @SuppressLint("MissingPermission")
    private fun initMap(googleMap: GoogleMap) {
        onMapTypeSelected(googleMap, supervisorMapRepo.settingsRepo.checkedRadio)
        googleMap.isTrafficEnabled = supervisorMapRepo.settingsRepo.getSwitch(R.string.trafficSetting)
        googleMap.setMinZoomPreference(MIN_ZOOM_LEVEL)
        googleMap.setMaxZoomPreference(MAX_ZOOM_LEVEL)
        googleMap.isMyLocationEnabled = true

        googleMap.uiSettings.run {
            isMapToolbarEnabled = false
            isCompassEnabled = false
            isMyLocationButtonEnabled = false
        }

        // The view model's location source calls onLocationChanged on each fix and receives back
        // the current projection, or null.
        googleMap.setLocationSource(viewModel.getLocationSource(::onLocationChanged))
    }

    /**
     * circleLiveData carries the circles switch state. Every emission, true or false, asks for
     * circles for the current projection, and the result arrives through circlesLiveData. The
     * other three streams hand fetched data to the matching repo.
     */
    private fun initObserves() {
        viewModel.circleLiveData.observe(viewLifecycleOwner) {
            googleMap?.projection?.let {
                lifecycleScope.launchWhenCreated {
                    viewModel.getCircles(NProjection(it))
                }
            }
        }
        viewModel.polygonsLiveData.observe(viewLifecycleOwner, polygonsRepo::onFetch)
        viewModel.circlesLiveData.observe(viewLifecycleOwner, circlesRepo::onFetch)
        viewModel.supervisorMapLiveData.observe(viewLifecycleOwner, markersRepo::onFetch)
    }

    /**
     * Each repo draws on the same map and reports progress through onProgress.
     */
    private fun initRepos(googleMap: GoogleMap) {
        markersRepo = MarkersRepo(requireContext(), googleMap, ::onProgress)
        polygonsRepo = PolygonsRepo(requireContext(), googleMap, ::onProgress)
        circlesRepo = CirclesRepo(requireContext(), googleMap, ::onProgress)
    }

    /**
     * The filter popup is a panel inside the layout: tapping its header hides it and the filter
     * icon shows it. Its list items are the string resource ids used as keys in filtersMap.
     */
    private fun initSupervisorMapFiltersView(supervisorMapLayout: View) {
        supervisorMapLayout.findViewById<View>(R.id.supervisorMapFiltersInclude).apply {
            findViewById<View>(R.id.filterMapHeaderView).setOnClickListener {
                visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.filterMapTextView).text = resourceString(R.string.filterMapTitle)
            findViewById<ListView>(R.id.filtersListView).adapter = object : ArrayAdapter<Int>(
                requireContext(),
                R.layout.supervisor_map_filter_item,
                supervisorMapRepo.filtersRepo.filtersMap.keys.toList()
            ) {
                // A recycled convertView gets fresh text, checked state and click listener.
                // setOnClickListener replaces the previous one, so a reused row never posts to
                // another filter's key.
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val view = convertView ?: LayoutInflater.from(requireContext())
                        .inflate(R.layout.supervisor_map_filter_item, null)

                    getItem(position)?.let {
                        view.run {
                            val checkbox = findViewById<CheckBox>(R.id.filterCheckbox)
                            checkbox.text = resourceString(it)
                            checkbox.isChecked = supervisorMapRepo.filtersRepo.filtersMap[it]?.value ?: false
                            // Posting the new state triggers the filter observer registered in the
                            // viewModel initializer, which refetches through onFilterChanged.
                            checkbox.setOnClickListener { _ ->
                                supervisorMapRepo.filtersRepo.filtersMap[it]?.postValue(checkbox.isChecked)
                            }
                        }

                        return view
                    }

                    // Only reached when getItem returns null.
                    return super.getView(position, convertView, parent)
                }
            }
            mapFilterImageView.setOnClickListener {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * The lock popup offers three actions: the lock switch, locking on the user, and locking on
     * the selected marker. The lockPopup label lets the nested listeners hide the popup itself.
     */
    private fun initSupervisorMapLockView(supervisorMapLayout: View) {
        supervisorMapLayout.findViewById<View>(R.id.supervisorMapLockInclude).apply lockPopup@{
            findViewById<View>(R.id.mapLockHeaderView).setOnClickListener {
                visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.mapLockTextView).text = resourceString(R.string.mapLockTitle)
            findViewById<TextView>(R.id.lockMapSettingTextView).text = resourceString(R.string.mapLockTitle)
            lockMapSettingSwitchCompat = findViewById<SwitchCompat>(R.id.lockMapSettingSwitchCompat).apply {
                isChecked = supervisorMapRepo.lockRepo.isMapLocked
                // This listener also fires when setLockOn sets isChecked from code. It updates the
                // field, the stored flag and the icon, then shows the banner when locking. When
                // unlocking it calls onUnlockMarker, which only acts while a marker lock is
                // active.
                setOnCheckedChangeListener { _, isChecked ->
                    isMapLocked = isChecked
                    supervisorMapRepo.lockRepo.isMapLocked = isChecked
                    lockMapImageView.setImageResource(
                        when (isMapLocked) {
                            false -> R.drawable.ic_unlock
                            else -> R.drawable.ic_lock
                        }
                    )
                    this@lockPopup.visibility = View.INVISIBLE
                    if (isChecked) {
                        lockOnMeBanner()
                    } else {
                        onUnlockMarker()
                    }
                }
            }

            // Locks the map on the user, then centers the camera on the best known location. If no
            // marker lock is active the banner is shown; otherwise onUnlockMarker drops the marker
            // lock. Finally the locked marker is cleared and the selected-marker row is reset.
            findViewById<TextView>(R.id.lockOnMeTextView).apply {
                text = resourceString(R.string.lockOnMe)
                setOnClickListener {
                    this@lockPopup.visibility = View.INVISIBLE
                    setLockOn()
                    centerMap()
                    if (!viewModel.lockSelectedMarker) {
                        lockOnMeBanner()
                    } else {
                        onUnlockMarker()
                    }

                    removeLockedMarker(this@lockPopup)
                }
            }

            findViewById<TextView>(R.id.lockOnSelectedTextView).also { lockOnSelectedTextView ->
                lockOnSelectedTextView.text = supervisorMapRepo.lockRepo.lockedOnText

                // A title is needed for the label "lockOn <title>", and a class for storing the
                // marker as lockedMarker; otherwise the default label is used and lockedMarker is
                // cleared. The row is enabled and colored as soon as any marker is selected, even
                // one without a title.
                viewModel.selectedMarkerLiveData.observe(viewLifecycleOwner) { selectedMarker ->
                    when {
                        selectedMarker != null && selectedMarker.properties != null && selectedMarker.properties?.title != null -> {
                            supervisorMapRepo.lockRepo.lockedOnText = resourceString(R.string.lockOn) + " " + selectedMarker.properties?.title!!
                        }

                        else -> {
                            supervisorMapRepo.lockRepo.lockedOnText = resourceString(R.string.lockOnSelected)
                        }
                    }

                    when {
                        selectedMarker != null && selectedMarker.properties != null && selectedMarker.properties?.clazz != null -> {
                            selectedMarker.properties?.clazz?.id
                            supervisorMapRepo.lockRepo.lockedMarker = selectedMarker
                        }

                        else -> {
                            supervisorMapRepo.lockRepo.lockedMarker = null
                        }
                    }

                    lockOnSelectedTextView.isEnabled = selectedMarker != null
                    lockOnSelectedTextView.text = supervisorMapRepo.lockRepo.lockedOnText
                    lockOnSelectedTextView.setTextColor(
                        lockOnSelectedTextView.resources.getColor(
                            when (lockOnSelectedTextView.isEnabled) {
                                true -> R.color.colorPrimary
                                else -> R.color.greyish
                            },
                            null
                        )
                    )
                }

                // setLockOn runs first so the map counts as locked, then onLockMarker pans to the
                // selected marker and shows the banner.
                lockOnSelectedTextView.setOnClickListener {
                    this@lockPopup.visibility = View.INVISIBLE
                    setLockOn()
                    onLockMarker()
                }
            }
            lockMapImageView.setOnClickListener {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each setting is read from settingsRepo when the panel is built and written back on change.
     * Traffic is applied straight to the map when it exists.
     */
    private fun initSupervisorMapSettingsView(supervisorMapLayout: View) {
        supervisorMapLayout.findViewById<View>(R.id.supervisorMapSettingsInclude).apply {
            findViewById<View>(R.id.mapSettingsHeaderView).setOnClickListener {
                visibility = View.INVISIBLE
            }
            findViewById<TextView>(R.id.mapSettingsTextView).text = resourceString(R.string.mapSettingsTitle)
            findViewById<TextView>(R.id.trafficSettingTextView).text = resourceString(R.string.trafficSetting)
            val trafficSwitchCompat = findViewById<SwitchCompat>(R.id.trafficSwitchCompat)
            trafficSwitchCompat.isChecked = supervisorMapRepo.settingsRepo.getSwitch(R.string.trafficSetting)
            trafficSwitchCompat.setOnCheckedChangeListener { _, switch ->
                googleMap?.isTrafficEnabled = switch
                supervisorMapRepo.settingsRepo.setSwitch(R.string.trafficSetting, switch)
            }

            findViewById<TextView>(R.id.circlesSettingTextView).text = resourceString(R.string.circlesSetting)
            val circlesSwitchCompat = findViewById<SwitchCompat>(R.id.circlesSwitchCompat)
            circlesSwitchCompat.isChecked = supervisorMapRepo.settingsRepo.getSwitch(R.string.circlesSetting)
            // Set synchronously so that circleLiveData already holds a value when initObserves
            // subscribes later, and circles are requested once on that first observation.
            viewModel.circleLiveData.value = circlesSwitchCompat.isChecked
            circlesSwitchCompat.setOnCheckedChangeListener { _, switch ->
                viewModel.circleLiveData.postValue(switch)
                supervisorMapRepo.settingsRepo.setSwitch(R.string.circlesSetting, switch)
            }

            findViewById<RadioButton>(R.id.streetsRadioButton).text = resourceString(R.string.streets)
            findViewById<RadioButton>(R.id.hybridRadioButton).text = resourceString(R.string.hybrid)
            findViewById<RadioButton>(R.id.satelliteRadioButton).text = resourceString(R.string.satellite)
            findViewById<RadioGroup>(R.id.mapSettingRadioGroupButton).run {
                // The stored id is checked before the listener is attached, so restoring it does
                // not write it back. initMap applies the map type itself.
                check(supervisorMapRepo.settingsRepo.checkedRadio)
                setOnCheckedChangeListener { _, checkedId ->
                    googleMap?.let {
                        onMapTypeSelected(it, checkedId)
                    }
                    supervisorMapRepo.settingsRepo.checkedRadio = checkedId
                }
            }
            mapSettingsImageView.setOnClickListener {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * The controller views must be set up first, because the three popups attach their open
     * handlers to mapFilterImageView, mapSettingsImageView and lockMapImageView.
     */
    private fun initViews(supervisorMapLayout: View) {
        initControllerViews(supervisorMapLayout)
        initSupervisorMapFiltersView(supervisorMapLayout)
        initSupervisorMapSettingsView(supervisorMapLayout)
        initSupervisorMapLockView(supervisorMapLayout)
    }

    /**
     * Shows the locked-on-me text: a 300 ms fade-in, then a fade-out that waits 1500 ms and lasts
     * 1500 ms. The banner is therefore visible for about 3.3 s before infoLayout is set to
     * INVISIBLE.
     */
    private fun lockOnMeBanner() {
        AlphaAnimation(0f, 1f).also { fadeIn ->
            fadeIn.duration = 300
            fadeIn.fillAfter = true
            fadeIn.startOffset = 0
            fadeIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    infoLayout.visibility = View.VISIBLE
                    AlphaAnimation(1f, 0f).also { fadeOut ->
                        fadeOut.duration = 1500
                        fadeOut.fillAfter = true
                        fadeOut.startOffset = 1500
                        fadeOut.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {}
                            override fun onAnimationRepeat(animation: Animation?) {}
                            override fun onAnimationEnd(animation: Animation?) {
                                infoLayout.visibility = View.INVISIBLE
                            }
                        })
                        infoLayout.startAnimation(fadeOut)
                    }
                }
            })
            infoTextView.text = resourceString(R.string.map_is_locked_on_me).toString()
            infoLayout.startAnimation(fadeIn)
        }
    }

    /**
     * Returns true, like the other handlers chosen in initInfoWindow.
     */
    private fun navigateToAssetLookupScreen(key: String): Boolean {
        navigateToScreen(
            screenName = ScreenNames.EXPLICIT_ASSET_LOOKUP_SEARCH,
            arguments = ScreenArguments.AssetSearch(searchString = key)
        )
        return true
    }

    /**
     * The Bundle is converted with toLatLng and handed to the external navigation app. The action
     * string is not used.
     */
    private fun navigateToPoi(action: String, data: Bundle): Boolean {
        data.toLatLng().let {
            LegacyUtils.openNavigation(LegacyUtils.NavigationApp.GMAPS, it.latitude, it.longitude, requireContext())
        }
        return true
    }

    /**
     * Replacing lastCameraLocation means the next location fix is compared against this new
     * Location instead of the previous fix, and it pans without the first-move zoom. Both fetches
     * are unforced, so they run only when the projection differs from lastMapProjection.
     */
    internal fun onCameraMoved(value: Long) {
        lastCameraLocation = Location("")
        getPolygons(false)
        getMarkers(false)
    }

    /**
     * The polygon filter refetches polygons and every other key refetches markers, both forced.
     * The Boolean is not used here; the view model reads the filter state.
     */
    private fun onFilterChanged(key: Int, it: Boolean) {
        if (key == R.string.polygonFilter) {
            getPolygons(true)
        } else {
            getMarkers(true)
        }
    }

    /**
     * The camera follows a fix only while isMapLocked is null or true and the fix differs from
     * lastCameraLocation at COORDINATE_ACCURACY. During this code-driven move the move listener is
     * removed so it does not start the throttled fetch; the idle listener puts it back after the
     * camera settles. Example: first fix with lastCameraLocation null gives newLatLngZoom at zoom
     * 15, and a later differing fix gives newLatLng. The return value is the current projection,
     * or null before the map is ready.
     */
    private fun onLocationChanged(location: Location): NProjection? = googleMap?.let { map ->
        if (isMapLocked == null || isMapLocked == true) {
            if (location.equalsCoordinates(lastCameraLocation, COORDINATE_ACCURACY).not()) {
                if (isMapLocked == null) {
                    isMapLocked = supervisorMapRepo.lockRepo.isMapLocked
                }

                map.setOnCameraMoveListener(null)

                val cameraUpdate = if (lastCameraLocation == null) {
                    CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), ZOOM_LEVEL)
                } else {
                    CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude))
                }

                map.setOnCameraIdleListener {
                    map.setOnCameraMoveListener {
                        throttleLatest(System.currentTimeMillis())
                    }
                }

                map.moveCamera(cameraUpdate)
                lastCameraLocation = location
            }
        }
        map.projection?.let { NProjection(it) }
    }

    /**
     * Does nothing without a selected marker. Otherwise it marks the marker lock in the view
     * model, fades the banner in without fading it out, and pans to the marker geometry when it
     * has one.
     */
    private fun onLockMarker() {
        viewModel.getSelectedMarker()?.let { selectedMarker ->
            viewModel.lockSelectedMarker = true
            val fadeIn = AlphaAnimation(0f, 1f)
            fadeIn.duration = 300
            fadeIn.fillAfter = true
            fadeIn.startOffset = 0
            fadeIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    infoLayout.visibility = View.VISIBLE
                }
            })
            infoTextView.text = resourceString(R.string.map_is_locked_on) + " " + selectedMarker.properties?.title
            infoLayout.startAnimation(fadeIn)

            selectedMarker.markerGeometry?.toLatLng()?.let { it1 ->
                googleMap?.moveCamera(CameraUpdateFactory.newLatLng(it1))
            }
            infoLayout.invalidate()
        }
    }

    /**
     * An id outside the three radio buttons leaves the map type unchanged.
     */
    private fun onMapTypeSelected(googleMap: GoogleMap, checkedId: Int) {
        when (checkedId) {
            R.id.streetsRadioButton -> googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            R.id.hybridRadioButton -> googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
            R.id.satelliteRadioButton -> googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
        }
    }

    /**
     * The progress bar itself is always hidden; the overlay alone shows progress. While show is
     * true the four control icons are disabled. A non-null message is shown as a long snackbar.
     */
    private fun onProgress(show: Boolean, message: String? = null) {
        progressBar.visibility = View.INVISIBLE
        progressLayout.visibility = if (show) View.VISIBLE else View.INVISIBLE
        lockMapImageView.isEnabled = !show
        mapSettingsImageView.isEnabled = !show
        lockMapImageView.isEnabled = !show
        mapFilterImageView.isEnabled = !show
        centerMapImageView.isEnabled = !show

        message?.let {
            Snackbar.make(progressBar, it, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Acts only while a marker lock is active: it clears the selection and the stored locked
     * marker, then fades the banner out after a 1500 ms delay. If the map is still locked on the
     * user, the text switches to locked-on-me and the camera is recentered.
     */
    private fun onUnlockMarker() {
        if (viewModel.lockSelectedMarker) {
            viewModel.clearSelectedMarker()
            val fadeOut = AlphaAnimation(1f, 0f)
            fadeOut.duration = 1500
            fadeOut.fillAfter = true
            fadeOut.startOffset = 1500
            fadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    infoLayout.visibility = View.INVISIBLE
                }
            })
            if (isMapLocked == true) {
                infoTextView.text = resourceString(R.string.map_is_locked_on_me)
            }
            supervisorMapRepo.lockRepo.removeLockedMarker()
            infoLayout.startAnimation(fadeOut)

            if (isMapLocked == true) {
                centerMap()
            }
        }
    }

    /**
     * Resets the selected-marker row to the stored label in grey; its enabled state is left as it
     * is.
     */
    private fun removeLockedMarker(popupView: View) {
        viewModel.removeLockedMarker()
        popupView.findViewById<TextView>(R.id.lockOnSelectedTextView).apply {
            text = supervisorMapRepo.lockRepo.lockedOnText
            setTextColor(resources.getColor(R.color.greyish, null))
        }
    }

    /**
     * Acts only when the map is explicitly unlocked. Checking the switch triggers its listener,
     * which also persists the lock and shows the banner.
     */
    private fun setLockOn() {
        if (isMapLocked == false) {
            isMapLocked = true
            lockMapImageView.setImageResource(R.drawable.ic_lock)
            lockMapSettingSwitchCompat.isChecked = true
        }
    }

    /**
     * The permissions panel gives one way out: its button closes the fragment.
     */
    private fun setUpError(supervisorMapLayout: View) {
        supervisorMapLayout.findViewById<View>(R.id.supervisorMapPermissionsInclude).also {
            it.visibility = View.VISIBLE
            it.findViewById<Button>(R.id.locationPermissionButton).setOnClickListener {
                finishFragment()
            }
        }
    }

    private fun setupMap(
        supervisorMapLayout: View,
        savedInstanceState: Bundle?
    ) {
        // Retrieve or create the SupportMapFragment within the provided container ID
        val supportMapFragment: SupportMapFragment? = if (savedInstanceState != null) {
            // After recreation the child fragment manager has restored the map fragment, so it is
            // looked up by tag instead of being added a second time.
            childFragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG) as? SupportMapFragment
        } else null

        // Initialize a new map fragment if not found
        val mapFragment = supportMapFragment ?: SupportMapFragment().also {
            // The commit is asynchronous, but getMapAsync below only delivers the map once the
            // fragment is ready.
            childFragmentManager.beginTransaction()
                .add(
                    R.id.mapContainerLayout,
                    it,
                    MAP_FRAGMENT_TAG
                )
                .commit()
        }

        // Configure map settings asynchronously
        mapFragment.getMapAsync { googleMap ->
            initRepos(googleMap)
            // Order matters. Repos exist before observers use them, and the googleMap field is
            // assigned after the map is configured and just before the observers are added, so
            // getMarkers, getPolygons and onLocationChanged do nothing until setup is complete.
            initMap(googleMap)
            initListeners(googleMap)
            initInfoWindow(googleMap)
            this@SupervisorMapFragment.googleMap = googleMap
            initObserves()
        }
    }

    /**
     * The overlay is shown and the location lookup runs on the IO dispatcher with the argument
     * 10000L. The camera is moved on the main thread only if a location came back, and the overlay
     * is hidden in either case.
     */
    private fun centerMap() {
        onProgress(true)
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val location = LocationFacade.get(requireContext()).bestLocation(10000L)
            withContext(Dispatchers.Main) {
                location?.let {
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(it.latitude, it.longitude)))
                }
                onProgress(false)
            }
        }
    }
}
