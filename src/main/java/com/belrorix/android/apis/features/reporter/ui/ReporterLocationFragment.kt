/*
 * Shows a map for picking or confirming where a report happened, inside a parent fragment whose
 * ReporterViewModel it shares. onViewCreated sets the title and disables Next. After a delay,
 * initView attaches a map fragment, waits for the map, loads POIs and then calls
 * fetchOnceLocation. fetchOnceLocation observes the view model's result and passes it to the map
 * marker, the search field or fixed address card, and the progress views. Map taps, autocomplete
 * picks and the center button all lead back into fetchOnceLocation, while the parent is told of
 * progress through NAVIGATION_RESULTS and SKIP_RESULTS fragment results, communicationEvent and
 * ReporterAlert dialogs sent to viewModel.onError.
 */
package com.belrorix.android.apis.features.reporter.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.features.reporter.presentation.LocationAdapter
import com.belrorix.android.apis.features.reporter.presentation.ReporterViewModel
import com.belrorix.android.apis.features.reporter.ui.helper.ReporterLocationMapHelper
import com.belrorix.android.apis.features.reporter.utils.canEditLocation
import com.belrorix.android.apis.features.reporter.utils.getAddressResultFromAsset
import com.belrorix.android.apis.features.reporter.utils.isClosestPoiOverrideLocation
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.resource.Resource
import app.databinding.ReporterLocationBinding
import ui.units.ActivityHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.getLocalizedString
import strings.resolveString
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements KoinComponent so that gson can be injected lazily with inject().
 */
class ReporterLocationFragment: CustomArgsFragment(), KoinComponent {

    private var _binding: ReporterLocationBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * which is why the cross-fade end listener uses _binding instead.
     */
    private val binding get() = _binding!!

    private val gson by inject<Gson>()
    /**
     * Scoped to requireParentFragment(), so the incident location, POI cache and navigation events
     * are shared with the parent and its other steps; this fragment must be hosted as a child.
     */
    private val viewModel by viewModels<ReporterViewModel>(ownerProducer = { requireParentFragment() })

    /**
     * Main-thread handler for the delayed initView; onDestroyView removes all its pending
     * callbacks so initView never runs after the binding is cleared.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * True until the first updateMap: the first fix zooms in to ZOOM_IN, later fixes only pan and
     * keep whatever zoom the user set.
     */
    private var didNotMoveCamera = true
    /**
     * Stays true until postFetchLocation finishes the first fetch, so onResume does not start a
     * second fetch while initial setup is still in progress.
     */
    private var isMapCreating = true

    private lateinit var reporterLocationMapHelper: ReporterLocationMapHelper
    private lateinit var googleMap: GoogleMap
    private lateinit var locationAdapter: LocationAdapter

    /**
     * Gate for searchLocationTextWatcher: false while setSearchText writes text from code, so only
     * typing triggers fetchPlaces. It starts false, so no search runs until the first
     * setSearchText finishes.
     */
    private val autoCompleteMutex = AtomicBoolean(false)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ReporterLocationBinding.inflate(inflater, container, false)
        // The top header of the included section is hidden; this screen uses only the search and
        // details part of that header.
        binding.headerSection.topHeaderSection.root.visibility = View.GONE
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the pending delayed initView before the binding is dropped.
        handler.removeCallbacksAndMessages(null)
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Refetches only after the first load has finished and the map exists; before that,
        // initView owns the fetch.
        if (!isMapCreating && ::googleMap.isInitialized) {
            // In closest-POI mode with an empty POI cache there is nothing to pick from, so no
            // fetch is made.
            if (isClosestPoiOverrideLocation() && viewModel.poiCache.isEmpty()) return
            if (!viewModel.isLocationValid) {
                binding.progressContainer.visibility = View.VISIBLE
                binding.locationProgress.visibility = View.VISIBLE
                // An asset from the arguments takes precedence over the stored incident location,
                // the same order initView uses.
                val addressResult = getAddressResultFromAsset(gson, arguments)
                // isCrossFade false leaves the header as is and uses the small change-location
                // spinner instead of the full cross-fade.
                fetchOnceLocation(addressResult ?: viewModel.incidentLocation, isCrossFade = false)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The helper's callback hides the keyboard and then triggers back navigation on the
        // activity.
        reporterLocationMapHelper = ReporterLocationMapHelper(requireContext(), binding, viewModel) {
            ActivityHelper.hideKeyboard(requireActivity())
            requireActivity().onBackPressed()
        }
        preSetUpView()
        notifyNextEnabled(false)
        // Map setup is deferred by 500 ms and goes through handler so that onDestroyView can
        // cancel it.
        handler.postDelayed({ initView(savedInstanceState) },500)
    }

    /**
     * Passes addressResult (null from the center button) to viewModel.fetchOnceLocation and reacts
     * to each Resource state while the view lifecycle is active; isCrossFade chooses how loading
     * ends.
     */
    private fun fetchOnceLocation(addressResult: AddressResult? = null, isCrossFade: Boolean = true) {
        // Tells the parent a location change has started with isLocationChanged false;
        // postFetchLocation sends the same result with true when the fetch ends.
        parentFragmentManager.setFragmentResult(
            "NAVIGATION_RESULTS",
            bundleOf(
                "locationFragment" to "ReporterFormFragment",
                "navigationAction" to "locationChangeAction",
                "isLocationChanged" to false)
        )

        // For in-place changes the spinner is reset: its animation is cleared and alpha restored
        // to 1, because handleCrossFade faded it to 0 after the previous change.
        if (!isCrossFade) {
            binding.changeLocationProgress.animation = null
            binding.changeLocationProgress.alpha = 1f
            binding.changeLocationProgress.visibility = View.VISIBLE
        }
        // Each call adds a new observer tied to viewLifecycleOwner, so several taps can each
        // deliver their own result.
        viewModel.fetchOnceLocation(addressResult).observe(viewLifecycleOwner) { locationResource ->
            when (locationResource.status) {
                Resource.Status.LOADING -> viewModel.communicationEvent(
                    ReporterFragment.Tag.BREADCRUMB,
                    ReporterFragment.Tag.LOCATION,
                    Resource.Status.LOADING
                )
                Resource.Status.SUCCESS -> {
                    // data is asserted non-null on success; the incident location is stored before
                    // the details panel and map are updated from it.
                    viewModel.setIncidentLocation(locationResource.data!!)
                    reporterLocationMapHelper.updateMoreDetails(locationResource.data!!)
                    // The recenter button is hidden when an asset fixes the location, since that
                    // location cannot move.
                    binding.reporterCenterMapImageView.visibility = if (hasAssetLocation()) View.GONE else View.VISIBLE
                    updateMap(locationResource.data!!)
                    postFetchLocation(locationResource, isCrossFade)
                }
                else -> {
                    // Any non-success status resets the stored location to an empty undefined
                    // result, then finishes the views before choosing which alert to show.
                    viewModel.setIncidentLocation(AddressResult.undefined(AddressResult.Source.Empty))
                    postFetchLocation(locationResource, isCrossFade)
                    // data is asserted non-null here too; its source separates a hard Error from
                    // an empty result.
                    if (locationResource.data!!.source == AddressResult.Source.Error) {
                        onLocationError(locationResource.message)
                    } else {
                        //no POIs found around the area
                        if (isClosestPoiOverrideLocation() && !hasAssetLocation()) {
                            // Closest-POI mode without an asset: shows the no-POI dialog, whose
                            // retry reuses this same addressResult.
                            onNoPoiFoundError(addressResult, isCrossFade = false)
                        } else {
                            onLocationError(locationResource.message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared ending for every fetch, success or failure: it fills the address views, ends the
     * progress UI, reports isLocationChanged true and the final status, and marks the first load
     * done so onResume may refetch.
     */
    private fun postFetchLocation(addressResult: Resource<AddressResult>, isCrossFade: Boolean) {
        postSetUpView(addressResult.data!!)
        handleCrossFade(isCrossFade)
        parentFragmentManager.setFragmentResult(
            "NAVIGATION_RESULTS",
            bundleOf(
                "locationFragment" to "ReporterFormFragment",
                "navigationAction" to "locationChangeAction",
                "isLocationChanged" to true)
        )
        viewModel.communicationEvent(
            ReporterFragment.Tag.BREADCRUMB,
            ReporterFragment.Tag.LOCATION,
            addressResult.status
        )
        isMapCreating = false
    }

    /**
     * Ends loading in one of two ways: the first load cross-fades the header in and enables Next,
     * while later in-place changes only fade out the small spinner and leave Next as it was.
     */
    private fun handleCrossFade(isCrossFade: Boolean) {
        if (isCrossFade) {
            crossfade()
        } else {
            binding.progressContainer.visibility = View.GONE
            binding.changeLocationProgress.let {
                it.animate().alpha(0f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Hidden only when the fade ends; it uses the captured view, not binding.
                        it.visibility = View.GONE
                    }
                })
            }
        }
    }

    /**
     * The title depends on the mode: an asset always gets the asset title; otherwise editable
     * versus fixed and POI versus plain location choose one of four strings.
     */
    private fun preSetUpView() {
        with(binding) {
            locationTitleTextView.text = when {
                hasAssetLocation() -> getLocalizedString(R.string.assetLocation)
                canEditLocation() -> if (isClosestPoiOverrideLocation()) getLocalizedString(R.string.selectPoi) else getLocalizedString(R.string.selectLocation)
                else -> if (isClosestPoiOverrideLocation()) getLocalizedString(R.string.closestPoi) else getLocalizedString(R.string.currentLocation)
            }
        }
    }

    /**
     * Editable, non-asset mode puts the address in the search field, showing the close icon only
     * when the address is non-empty; every other mode shows the read-only address card.
     */
    private fun postSetUpView(addressResult: AddressResult) {
        if (canEditLocation() && !hasAssetLocation()) {
            setSearchText(addressResult.formattedAddress)
            setSearchClearStatus(addressResult.formattedAddress.isNotEmpty())
        } else setFixedAddressView(addressResult)
    }

    /**
     * The header starts at alpha 0 and fades to 1 over 500 ms while the progress container fades
     * out; Next is enabled at once, before the animation ends.
     */
    private fun crossfade() {
        binding.locationProgress.visibility = View.INVISIBLE
        binding.incidentHeaderLayout.alpha = 0f
        binding.incidentHeaderLayout.visibility = View.VISIBLE
        binding.incidentHeaderLayout.animate().alpha(1f).setDuration(500).setListener(null)
        notifyNextEnabled(true)
        binding.progressContainer.animate().alpha(0f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The view may be destroyed before the animation ends, hence _binding with safe
                // calls.
                _binding?.progressContainer?.visibility = View.GONE
            }
        })
    }

    /**
     * Called from both POI outcomes in initView, and each call adds another observer. LOCATION
     * NEXT goes to the helper. LOCATION UNDEFINED or TYPE NEXT shows the no-POI dialog when
     * closest-POI mode has an empty cache.
     */
    fun setUpNavigation() {
        viewModel.navigationEvent.observe(viewLifecycleOwner) { navigationEvent ->
            if (navigationEvent.first == ReporterFragment.Tag.LOCATION) {
                when (navigationEvent.second) {
                    ReporterFragment.Navigation.NEXT -> reporterLocationMapHelper.onNextNavigation()
                    ReporterFragment.Navigation.UNDEFINED -> {
                        if (isClosestPoiOverrideLocation() && viewModel.poiCache.isEmpty()) {
                            onNoOrgPoisFound()
                        }
                    }
                    else -> { /* End when statement for the compiler */ }
                }
            } else if (navigationEvent.first == ReporterFragment.Tag.TYPE) {
                when (navigationEvent.second) {
                    ReporterFragment.Navigation.NEXT -> {
                        if (isClosestPoiOverrideLocation() && viewModel.poiCache.isEmpty()) {
                            onNoOrgPoisFound()
                        }
                    }
                    else -> { /* End when statement for the compiler */ }
                }
            }
        }
    }

    /**
     * Reuses the map fragment restored by tag after recreation, otherwise creates one and adds it
     * under MAP_LOCATION_FRAGMENT_TAG, so restoring state never stacks a second map.
     */
    private fun initView(savedInstanceState: Bundle?) {
        val mapFragment = (if (savedInstanceState != null) childFragmentManager.findFragmentByTag(
                MAP_LOCATION_FRAGMENT_TAG) as? SupportMapFragment else null) ?: SupportMapFragment().apply {
                    this@ReporterLocationFragment.childFragmentManager.beginTransaction().add(R.id.mapContainerLayout, this, MAP_LOCATION_FRAGMENT_TAG).commit()
                }
        // Helper init runs before the map is ready; the details toggle below reads only the shared
        // incidentLocation.
        reporterLocationMapHelper.init()
        binding.headerSection.addressResultImageButton.setOnClickListener {
            with(binding) {
                detailsSection.root.run {
                    // Both header layouts are marked activated before the details panel is shown
                    // or hidden.
                    headerSection.searchAutoCompleteLayout.isActivated = true
                    headerSection.detailsLayout.isActivated = true
                    if (visibility == View.VISIBLE) reporterLocationMapHelper.hideMoreDetails()
                    else reporterLocationMapHelper.showMoreDetails(viewModel.incidentLocation)
                }
            }
        }
        // The search header exists only for editable, non-asset locations.
        binding.headerSection.container.visibility = if (canEditLocation() && !hasAssetLocation()) View.VISIBLE else View.GONE
        // All googleMap use starts inside this callback, which is why googleMap is lateinit and
        // onResume checks isInitialized.
        mapFragment.getMapAsync { map ->
            googleMap = map
            initMap()
            setupCenterMap()
            setupSearchLocation()
            //an asset passed in the arguments takes precedence over the stored incident location
            val addressResultFromAsset = getAddressResultFromAsset(gson, arguments)
            // POIs load first and the location is fetched only after they arrive, so closest-POI
            // mode can stop early when the organization has none.
            viewModel.initPOIs().observe(viewLifecycleOwner) { resource ->
                when (resource.status) {
                    Resource.Status.LOADING -> {}
                    Resource.Status.SUCCESS -> {
                        setUpNavigation()
                        // Example: in POI mode an empty list means no fetch and the no-POI dialog;
                        // otherwise the asset or stored location is fetched with the full
                        // cross-fade.
                        if (isClosestPoiOverrideLocation() && resource.data!!.isEmpty()) {
                            onNoOrgPoisFound()
                        } else {
                            fetchOnceLocation(addressResultFromAsset ?: viewModel.incidentLocation)
                        }
                    }
                    else -> {
                        setUpNavigation()
                        // A failed POI load shows the generic map error without fetching a
                        // location.
                        onLocationError()
                    }
                }
            }
        }
    }

    private fun setupCenterMap() {
        binding.reporterCenterMapImageView.setOnClickListener {
            // Refetches with no address and keeps the current header, showing only the small
            // spinner.
            fetchOnceLocation(isCrossFade = false)
        }
    }

    /**
     * MissingPermission is suppressed because the my-location layer is turned on only when the
     * helper reports foreground permissions.
     */
    @SuppressLint("MissingPermission")
    private fun initMap() {
        // Zoom is held between MIN_ZOOM_LEVEL 5 and MAX_ZOOM_LEVEL 20; ZOOM_IN 15 falls inside
        // that range.
        googleMap.setMinZoomPreference(MIN_ZOOM_LEVEL)
        googleMap.setMaxZoomPreference(MAX_ZOOM_LEVEL)
        googleMap.isMyLocationEnabled = reporterLocationMapHelper.hasForegroundPermissions(requireContext())
        googleMap.uiSettings.run {
            isMapToolbarEnabled = false
            isCompassEnabled = false
            isMyLocationButtonEnabled = false
        }
        // Map taps move the pin only in editable, non-asset mode; the tapped coordinates go into
        // an undefined result with source LatLong, which is then fetched in place.
        if (canEditLocation() && !hasAssetLocation()) googleMap.setOnMapClickListener { latLng ->
            binding.reporterLocationDoneTextView.isEnabled = true
            fetchOnceLocation(AddressResult.undefined(AddressResult.Source.LatLong).apply { latitude = latLng.latitude; longitude = latLng.longitude }, isCrossFade = false)
        }
        // The view model supplies the map's location source, and its updates are routed to
        // onLocationChanged.
        googleMap.setLocationSource(viewModel.getLocationSource { location -> onLocationChanged(location) })
    }

    /**
     * Drives the parent's Next button: false on creation and on errors, true after the first
     * cross-fade.
     */
    private fun notifyNextEnabled(isNextEnabled: Boolean) {
        parentFragmentManager.setFragmentResult(
            "NAVIGATION_RESULTS",
            bundleOf("navigationAction" to "nextAction", "isNextEnabled" to isNextEnabled, "from" to "ReporterLocationFragment"))
    }

    /**
     * Clears the map before adding the new marker, so only one pin shows. Example: the first fix
     * animates to zoom 15, while a later tap only pans.
     */
    private fun updateMap(addressResult: AddressResult) {
        val latLng = LatLng(addressResult.latitude, addressResult.longitude)
        val cameraUpdate: CameraUpdate = if (didNotMoveCamera)
            CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_IN)
        else
            CameraUpdateFactory.newLatLng(latLng)

        googleMap.clear()
        googleMap.animateCamera(cameraUpdate)
        googleMap.addMarker(MarkerOptions().position(latLng).title(addressResult.name))
        didNotMoveCamera = false
    }

    private fun onLocationChanged(location: Location) {}

    /**
     * True when either the GPS or the network provider is enabled.
     */
    private fun isLocationOn(): Boolean {
        val locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Any non-null Asset string argument counts, whatever its content.
     */
    private fun hasAssetLocation(): Boolean {
        return arguments?.getString("Asset") != null
    }

    /**
     * Runs after every edit but returns early while autoCompleteMutex is false; non-empty text
     * calls fetchPlaces and shows the close icon, empty text shows the search icon.
     */
    private val searchLocationTextWatcher = object: TextWatcher {
        override fun afterTextChanged(query: Editable?) {
            if (!autoCompleteMutex.get()) return
            val shouldSearch = !query.isNullOrEmpty()
            if (shouldSearch) viewModel.fetchPlaces(query.toString())
            setSearchClearStatus(shouldSearch)
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * true shows the close icon, false the search icon.
     */
    private fun setSearchClearStatus(isClear: Boolean) {
        binding.headerSection.searchClearImageView.setImageResource(if (isClear) R.drawable.ic_close else R.drawable.ic_search_blue)
    }

    /**
     * Wires the search field, clear button, focus styling and Done key; all of them are enabled
     * only when canEditLocation() allows it.
     */
    private fun setupSearchLocation() {
        with(binding.headerSection) {
            searchClearImageView.isEnabled = canEditLocation()
            searchAutoCompleteTextView.run {
                onItemClickListener = AdapterView.OnItemClickListener { adapterView, _, i, _ ->
                    val addressResult = adapterView.getItemAtPosition(i) as AddressResult
                    // Picking a suggestion writes its address through setSearchText, so no new
                    // search starts, then enables Done and fetches that result in place.
                    setSearchText(addressResult.formattedAddress)
                    binding.reporterLocationDoneTextView.isEnabled = true
                    ActivityHelper.hideKeyboard(requireActivity())
                    fetchOnceLocation(addressResult, isCrossFade = false)
                }
                isEnabled = canEditLocation()
                dropDownHeight = resources.getDimension(R.dimen.searchLocationDropdownHeight).toInt()
                // One typed character is enough to show suggestions.
                threshold = THRESHOLD
                // The adapter starts with an empty list and receives the view model and view
                // lifecycle owner.
                locationAdapter = LocationAdapter(requireContext(), viewModel, viewLifecycleOwner, arrayListOf())
                setAdapter(locationAdapter)
                addTextChangedListener(searchLocationTextWatcher)
            }
            binding.headerSection.searchClearLayout.run {
                isEnabled = canEditLocation()
                setOnClickListener {
                    // Clearing goes through setSearchText so no search fires, and the details
                    // panel closes as well.
                    setSearchText("")
                    reporterLocationMapHelper.hideMoreDetails()
                }
            }
            searchAutoCompleteTextView.run {
                onFocusChangeListener =
                    View.OnFocusChangeListener { _, hasFocus -> // Focus has changed to hasFocus => update the "activated" state of the layouts
                        binding.headerSection.searchAutoCompleteLayout.isActivated = hasFocus
                        binding.headerSection.detailsLayout.isActivated = hasFocus
                    }
                // Consumes only the Done action, hiding the keyboard; other actions return false
                // and keep their default handling.
                setOnEditorActionListener { _, actionId: Int, _ ->
                    val done = actionId == EditorInfo.IME_ACTION_DONE
                    if (done) ActivityHelper.hideKeyboard(requireActivity())
                    done
                }
            }
        }
    }

    /**
     * Sets text from code: the gate is closed and the adapter detached so that neither the watcher
     * searches nor the dropdown filters on the new text, then both are restored. The gate always
     * ends open, which first turns on search while typing.
     */
    private fun setSearchText(text: String) {
        autoCompleteMutex.set(false)
        binding.headerSection.searchAutoCompleteTextView.setAdapter(null)
        binding.headerSection.searchAutoCompleteTextView.setText(text)
        binding.headerSection.searchAutoCompleteTextView.setAdapter(locationAdapter)
        autoCompleteMutex.set(true)
    }

    /**
     * The card is shown only when the result isCompleted; tapping it animates the camera back to
     * that point.
     */
    private fun setFixedAddressView(addressResult: AddressResult) {
        binding.reporterFixedAddressContainer.let { container ->
            container.visibility = if (addressResult.isCompleted) View.VISIBLE else View.GONE
            val latLng = LatLng(addressResult.latitude, addressResult.longitude)
            val cameraUpdate = CameraUpdateFactory.newLatLng(latLng)
            container.setOnClickListener { googleMap.animateCamera(cameraUpdate) }
            binding.fixeLocationTitleTextView.text = addressResult.name
            binding.fixeAddressTitleTextView.text = addressResult.address
        }
    }

    /**
     * Generic map error: adds a back stack listener on the parent's manager, hides both spinners,
     * disables Next and raises the map error alert.
     */
    private fun onLocationError(message: String? = null) {
        parentFragmentManager.addOnBackStackChangedListener(ReporterLocationFragmentCallbacks())
        binding.progressContainer.visibility = View.GONE
        binding.changeLocationProgress.visibility = View.GONE
        notifyNextEnabled(false)
        viewModel.onError(ReporterAlert(R.string.mapErrorTitle, R.string.mapErrorBody, R.string.ok, R.string.cancel, R.drawable.ic_map_error, hasNoButton = false, noAction = { }))
    }

    /**
     * The dialog depends on the mode: editable mode offers Search, which focuses the field and
     * forces the keyboard, plus Retry; fixed mode offers Retry and a back option. Retry repeats
     * fetchOnceLocation with the same addressResult and cross-fade flag, and value carries the POI
     * radius text.
     */
    private fun onNoPoiFoundError(addressResult: AddressResult? = null, isCrossFade: Boolean = true) {
        setSearchText("")
        viewModel.onError(if (canEditLocation()) {
            ReporterAlert(title = R.string.poiNotFoundErrorTitle, body =  R.string.poiNotFoundErrorCanEditErrorBody, no = R.string.search, yes = R.string.retry, icon = R.drawable.ic_no_poi, hasNoButton = true, noAction = {
                if (canEditLocation()) {
                    binding.headerSection.searchAutoCompleteTextView.run {
                        requestFocus()
                        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
                    }
                }
            }, yesAction = { fetchOnceLocation(addressResult, isCrossFade) }, value = getPoiRadius(requireContext()))
        } else {
            ReporterAlert(title = R.string.poiNotFoundErrorTitle, body =  R.string.poiNotFoundErrorErrorBody, no = R.string.retry, yes = R.string.backToReport, icon = R.drawable.ic_no_poi, hasNoButton = true, noAction = { fetchOnceLocation(addressResult, isCrossFade) }, value = getPoiRadius(requireContext()))
        })
    }

    /**
     * The organization has no POIs: completes the fetch flow with an empty error result so views
     * and parent state settle, then shows a dialog where either the button or dismissal skips
     * ahead.
     */
    private fun onNoOrgPoisFound() {
        postFetchLocation(Resource.error<AddressResult>("No Pois in organization", AddressResult.undefined(AddressResult.Source.Empty)), isCrossFade = false)
        binding.progressContainer.visibility = View.GONE
        binding.changeLocationProgress.visibility = View.GONE
        notifyNextEnabled(false)
        viewModel.onError(ReporterAlert(title = R.string.noPoisInOrgTitle, body = R.string.noPoisInOrgBody, no = R.string.ok, yes = R.string.cancel, icon = R.drawable.ic_no_poi, hasNoButton = true, noAction = { onNoPoiInOrg() }, dismissAction = { onNoPoiInOrg() }))
    }

    /**
     * Asks the parent through SKIP_RESULTS to jump to the TYPE step, identified by its index.
     */
    private fun onNoPoiInOrg() {
        parentFragmentManager.setFragmentResult(
            "SKIP_RESULTS",
            bundleOf("from" to "ReporterLocationFragment", "skipToAction" to ReporterFragment.Tag.TYPE.index)
        )
    }

    /**
     * Reads the radius from the organization config and falls back to the undefined-range string
     * when the key is absent or the store throws a RuntimeException.
     */
    fun getPoiRadius(context: Context): String {
        return try {
            // organization config entry holding the POI radius
            ConfigurationStore.getInstance().orgConfigs[CommonConsts.OrgConfigs.CLOSEST_POI_RADIUS] ?: context.resolveString(R.string.undefinedPoiRange)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            context.resolveString(R.string.undefinedPoiRange)
        }
    }

    companion object {
        const val LOG_TAG = "ReporterLocationFragment"
        /**
         * Tag that initView uses to find the map fragment again after recreation.
         */
        private const val MAP_LOCATION_FRAGMENT_TAG = "MapReporterLocationFragmentTag"
        private const val MAX_ZOOM_LEVEL = 20f
        private const val MIN_ZOOM_LEVEL = 5f
        private const val THRESHOLD = 1
        private const val ZOOM_IN = 15f

        /** What ReporterLocationFragmentCallbacks does on a back stack change: nothing. */
        @JvmStatic
        fun onLocationErrorNoOp() {}
    }
}
