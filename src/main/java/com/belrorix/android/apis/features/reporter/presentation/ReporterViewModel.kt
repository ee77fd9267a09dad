/*
 * Drives incident reporting: it finds the incident's location, loads reference data, and builds
 * and submits the report. The location can come from a device fix, Google Places autocomplete and
 * place details, cached POIs or the closest POI. Reference data covers incident types, form
 * fields, POIs and call center data, all fetched through ReporterRepo. Async work runs in liveData
 * builders on Dispatchers.IO and is wrapped in Resource, while search results go to
 * listPlaceFounded. incidentLocation and the selected incident type (with formKeys derived from
 * it) are shared state that getIncidentReportRequest reads, so callers set them before
 * reportIncident or reportIncidentOffline.
 */
package com.belrorix.android.apis.features.reporter.presentation

import android.app.Application
import android.location.Location
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.PlaceTypes
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.common.ConstLocationFacade
import com.belrorix.android.apis.features.common.LocationHelper
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.model.FormKeys
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.model.Asset
import com.belrorix.android.apis.features.reporter.model.AssetsSection
import com.belrorix.android.apis.features.reporter.model.CallCenterData
import com.belrorix.android.apis.features.reporter.model.ContactPersonRequestItem
import com.belrorix.android.apis.features.reporter.model.ContactPersonsSection
import com.belrorix.android.apis.features.reporter.model.DynamicField
import com.belrorix.android.apis.features.reporter.model.DynamicFieldsSection
import com.belrorix.android.apis.features.reporter.model.IncidentDetailsData
import com.belrorix.android.apis.features.reporter.model.IncidentDetailsSection
import com.belrorix.android.apis.features.reporter.model.IncidentReportRequest
import com.belrorix.android.apis.features.reporter.model.IncidentReportResponse
import com.belrorix.android.apis.features.reporter.model.IncidentType
import com.belrorix.android.apis.features.reporter.model.ReportType
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.features.reporter.repo.ReporterRepo
import com.belrorix.android.apis.features.reporter.ui.ReporterFragment
import com.belrorix.android.apis.features.reporter.utils.ADDRESSES_INFO
import com.belrorix.android.apis.features.reporter.utils.ADDRESSES_SUFFIX
import com.belrorix.android.apis.features.reporter.utils.POI_INFO
import com.belrorix.android.apis.features.reporter.utils.ROAD_INFO
import com.belrorix.android.apis.features.reporter.utils.clearTypesInfoMap
import com.belrorix.android.apis.features.reporter.utils.extractPredictionsToAddressResult
import com.belrorix.android.apis.features.reporter.utils.getAddressSuffix
import com.belrorix.android.apis.features.reporter.utils.getEmergencyPhoneNumber
import com.belrorix.android.apis.features.reporter.utils.initTypesInfoMap
import com.belrorix.android.apis.features.reporter.utils.isClosestPoiOverrideLocation
import com.belrorix.android.apis.features.reporter.utils.isTypesInfoMapInitialized
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.OnLocationListener
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.utils.resource.Resource
import geo.ageMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Besides the LiveData it exposes, it publishes Tag-addressed communicationEvent and
 * navigationEvent values so ReporterFragment screens can signal one another.
 */
class ReporterViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver, KoinComponent {

    private val reporterRepo: ReporterRepo
    private val errorLiveData: MutableLiveData<ReporterAlert>

    init {
        // Resetting the global types info map here makes the first fetchOnceLocation call of each
        // view model run checkOrgConfigCompatibility and initTypesInfoMap again.
        clearTypesInfoMap()
        reporterRepo = ReporterRepo(application)
        errorLiveData = MutableLiveData<ReporterAlert>()
    }

    /**
     * Fills gaps in ConfigurationStore: for each of the four reporter config ids whose stored
     * value is empty, it adds the first entry with that id from the repo's organization
     * configurations. Non-empty stored values are never overwritten, and any failure, including
     * the repo call, is swallowed so the store stays as it was.
     */
    private suspend fun checkOrgConfigCompatibility() {
        try {
            val orgConfigIds = listOf(ADDRESSES_SUFFIX, ADDRESSES_INFO, POI_INFO, ROAD_INFO)
            val configs = reporterRepo.getOrganizationsConfigurations()
            val configStore = ConfigurationStore.getInstance()

            for (id in orgConfigIds) {
                val value = configStore.orgConfigs.get(id)
                if (TextUtils.isEmpty(value)) {
                    val config = configs.firstOrNull { id == it.configId }
                    if (config != null) {
                        val configDataItem = OrgConfigData.Item(config.orgId, config.configId, config.configValue)
                        ConfigurationStore.getInstance().orgConfigs.add(id, configDataItem)
                    }
                }
            }
        } catch (ignore: Throwable) { }
    }

    /**
     * Sends an autocomplete query for the already suffixed address. A completed task is merged
     * with matching cached POIs in onPlacesCompletion. A throw while reading the result, a failure
     * callback or a throw while sending the request each publish an error with an empty list to
     * listPlaceFounded.
     */
    private fun fetchGooglePlaces(address: String) {
        val request = FindAutocompletePredictionsRequest.builder().setQuery(address).build()
        placesClient?.run {
            try {
                findAutocompletePredictions(request).addOnCompleteListener {
                    try {
                        onPlacesCompletion(address, it.result)
                    } catch (e: Throwable) {
                        listPlaceFounded.value = Resource.error(e.message, listOf())
                    }
                }.addOnFailureListener { exception ->
                    listPlaceFounded.value = Resource.error(exception.message, listOf())
                }
            } catch (e: Throwable) {
                listPlaceFounded.value = Resource.error(e.message, listOf())
            }
        }
    }

    /**
     * If the input carries a placeId, it is resolved through onOncePlaceSelected. Otherwise the
     * input's coordinates are reverse-geocoded, or the device location is used when there is no
     * usable input. A successful result then passes through onOncePlaceSelected again, which
     * returns early for POI, Empty-source or placeId-less results and fetches Google details
     * otherwise.
     */
    private suspend fun fetchLocation(initialAddressResult: AddressResult? = null, isLiveStream: Boolean? = false): Resource<AddressResult> {
        var result = if (initialAddressResult != null && !TextUtils.isEmpty(initialAddressResult.placeId)) {
            onOncePlaceSelected(initialAddressResult)
        } else {
            // Only a non-empty input supplies coordinates; a null or empty input falls through to
            // the device-location lookup.
            val latLong = initialAddressResult?.takeIf { it.isEmpty == false }?.let { LatLng(it.latitude, it.longitude) }
            latLong?.let { LocationHelper.getAddressResult(getApplication<Application>(), it) } ?: LocationHelper.getAddressResult(getApplication<Application>())
        }

        if (result.status == Resource.Status.SUCCESS) {
            result = onOncePlaceSelected(result.data)
        }
        return result
    }

    /**
     * Searches only the local POI cache, with no network call; fetchPlaces uses it when the
     * closest-POI override is on.
     */
    private fun fetchPoiPlaces(address: String) {
        // POIs whose name (or address when there is no name) contains the query, ignoring case
        val predictions = reporterRepo.poiCache.filter { poi ->
            val name = poi.name
            if (name != null) name.contains(address, true) else poi.address.contains(address, true)
        }
        val addressResults = predictions.toList()
        // No match publishes Resource.empty rather than an error, so the UI can tell an empty
        // result from a failure.
        listPlaceFounded.value = if (addressResults.isEmpty()) Resource.empty(listOf()) else Resource.success(addressResults)
    }

    /**
     * A non-success input is returned unchanged. Otherwise the repo is asked for the POI nearest
     * the input, passing longitude before latitude. A null answer or an exception becomes an error
     * carrying an undefined result.
     */
    private suspend fun getClosestPOI(addressResult: Resource<AddressResult>): Resource<AddressResult> {
        if (addressResult.status != Resource.Status.SUCCESS) {
            return addressResult
        }

        return try {
            val lon = addressResult.data.longitude
            val lat = addressResult.data.latitude
            val poi = reporterRepo.getClosestPOI(lon, lat)
            if (poi != null) Resource.success(poi) else Resource.error("No closest poi was found", AddressResult.undefined())
        } catch (e: Exception) {
            Resource.error(e.message, AddressResult.undefined())
        }
    }

    /**
     * Uses the explicit livestream address when given, otherwise incidentLocation. For a
     * livestream, the dispatch flags, duplication check, assets and dynamic fields are all null.
     * Example: SELF_DISPATCH, not livestream, no active incident and isForce null gives
     * autoDispatch false, selfDispatch true and checkDuplication true.
     */
    private fun getIncidentReportRequest(reportType: ReportType, isLivestream: Boolean, isForce: Boolean? = true, livestreamAddressResult: AddressResult? = null): IncidentReportRequest {
        val selectedAddressResult = livestreamAddressResult ?: incidentLocation

        val incidentDetailsSection = IncidentDetailsSection(
                IncidentDetailsData(
                    selectedAddressResult.longitude,
                    selectedAddressResult.latitude,
                    if (selectedAddressResult.source == AddressResult.Source.Poi) selectedAddressResult.placeId.toLongOrNull() else null,
                    2,
                    if (reportType == ReportType.LIVESTREAM) null else missionKindId,
                    3,
                    selectedAddressResult.name,
                    selectedAddressResult.floor,
                    selectedAddressResult.entrance,
                    selectedAddressResult.apartment,
                    selectedAddressResult.comment,
                    selectedAddressResult.siteFlank,
                    selectedAddressResult.room,
                    selectedAddressResult.roadDirection,
                    selectedAddressResult.intersectionKM,
                    selectedAddressResult.intersectionBefore,
                    selectedAddressResult.intersectionNumber,
                    selectedAddressResult.roadName,
                    selectedAddressResult.family
                ), false)

        val userId = ConfigurationStore.getInstance().userId
        val contactPersonsSection = ContactPersonsSection(mutableListOf(ContactPersonRequestItem(6, userId)))
        val autoDispatch = if (isLivestream) null else reportType == ReportType.AUTO_DISPATCH
        val selfDispatch = if (isLivestream) null else reportType == ReportType.SELF_DISPATCH
        // With an active livestream incident the duplication check is always off; otherwise
        // isForce decides, and null counts as true.
        val checkDuplication = if (isLivestream) null else if (liveStreamActiveIncident != null) false else isForce ?: true

        val assetsSection = if (isLivestream) {
            null
        } else if (selectedAddressResult.source == AddressResult.Source.Asset) {
            try {
                val assetId = selectedAddressResult.placeId.toLong()
                AssetsSection(listOf(Asset(assetId)))
            } catch (ignore: Throwable) {
                AssetsSection(listOf())
            }
        } else AssetsSection(listOf())

        val dynamicFieldsSection = if (isLivestream) null else {
            // Only fields with a non-empty value are sent. cachedFormFields is empty when formKeys
            // is null, so in that case the section carries no fields.
            val fields = cachedFormFields.filter { !TextUtils.isEmpty(it.fieldValue.value) }.map { DynamicField(it.fieldValue.id, it.fieldValue.value, it.fieldValue.selectedValues) }.toList()
            DynamicFieldsSection(ConfigurationStore.getInstance().userId, formKeys?.templateId, fields)
        }

        // liveStreamActiveIncident is passed through as it is, so it is null unless a caller has
        // set it.
        return IncidentReportRequest(liveStreamActiveIncident, ConfigurationStore.getInstance().orgId, incidentDetailsSection, contactPersonsSection, autoDispatch, selfDispatch, checkDuplication, assetsSection, dynamicFieldsSection)
    }

    /**
     * A non-numeric placeId returns the input as it is. When the repo finds no POI, the input
     * itself is changed into a lat/long address. A repo exception also returns the input as
     * success, so this never yields an error.
     */
    private suspend fun getPOI(addressResult: AddressResult): Resource<AddressResult> {
        val placeId = addressResult.placeId.toLongOrNull() ?: return Resource.success(addressResult)

        return try {
            val poi = reporterRepo.getPOI(placeId)
            if (poi == null) {
                addressResult.source = AddressResult.Source.LatLong
                addressResult.type = AddressResult.Type.Address
                Resource.success(addressResult)
            } else Resource.success(poi)
        } catch (e: Exception) {
            Resource.success(addressResult)
        }
    }

    /**
     * Copies Google place details into addressResult in place. The source becomes Google even when
     * the place has no location, but all other fields change only when a location exists. A ROUTE
     * type makes it a Road, which stores the formatted address as roadName. Otherwise it is an
     * Address that takes the display name and formatted address, or "Undefined" when the latter is
     * null.
     */
    private fun getPlace(place: Place, addressResult: AddressResult) {
        addressResult.source = AddressResult.Source.Google
        place.location?.apply {
            addressResult.longitude = longitude
            addressResult.latitude = latitude

            addressResult.iconUrl = place.iconMaskUrl
            val type = place.placeTypes?.firstOrNull { it == PlaceTypes.ROUTE }
            addressResult.type = if (type == null) AddressResult.Type.Address else AddressResult.Type.Road

            when (addressResult.type) {
                AddressResult.Type.Road -> addressResult.roadName = place.formattedAddress
                AddressResult.Type.Address -> {
                    addressResult.name = place.displayName
                    addressResult.address = place.formattedAddress ?: "Undefined"
                }
                else -> {}
            }
        }
    }

    /**
     * Places is initialized on first access with the GmapMobileKey general config; a missing or
     * empty key is passed as null.
     */
    private val placesClient: PlacesClient by lazy {
        val apiKey = ConfigurationStore.getInstance().generalCfg["GmapMobileKey"]
        Places.initializeWithNewPlacesApiEnabled(application, if (apiKey.isNullOrEmpty()) null else apiKey, Locale.getDefault())
        Places.createClient(application)
    }

    /**
     * The phone number falls back to getEmergencyPhoneNumber when dispatchNumber is null. The
     * organization falls back to the user's organization name when dispatchCenter is empty or
     * equals that phone number, for example when the server put the number in both fields.
     */
    private fun initCallCenterData(callCenterData: CallCenterData) {
        val emergencyPhoneNumber = callCenterData.dispatchNumber ?: getEmergencyPhoneNumber()
        val dcOrganization = if (TextUtils.isEmpty(callCenterData.dispatchCenter) || emergencyPhoneNumber == callCenterData.dispatchCenter) ConfigurationStore.getInstance().userDetails.organizationName else callCenterData.dispatchCenter
        this.callCenterData = CallCenterData(emergencyPhoneNumber, dcOrganization)
    }

    /**
     * Three cases return at once: POI results succeed unchanged, Empty-source results abort, and
     * results with no placeId or "-1" succeed unchanged. Otherwise the coroutine suspends until
     * fetchPlace calls back, filling the result through getPlace on completion. A failed fetch
     * resumes through the failure listener with an error and the input untouched.
     */
    private suspend fun onOncePlaceSelected(addressResult: AddressResult): Resource<AddressResult> {
        if (addressResult.source == AddressResult.Source.Poi) {
            return Resource.success(addressResult)
        } else if (addressResult.source == AddressResult.Source.Empty) {
            return Resource.abort("", addressResult)
        } else if (TextUtils.isEmpty(addressResult.placeId) || "-1" == addressResult.placeId) {
            return Resource.success(addressResult)
        }

        // The requested fields include the ones getPlace reads: display name, location, types,
        // icon mask and formatted address.
        val request = FetchPlaceRequest.builder(addressResult.placeId, listOf(Place.Field.ID, Place.Field.DISPLAY_NAME, Place.Field.LOCATION, Place.Field.ADDRESS_COMPONENTS, Place.Field.TYPES, Place.Field.ICON_MASK_URL, Place.Field.FORMATTED_ADDRESS)).build()
        return suspendCoroutine { continuation ->
            val fetchPlaceResponse = placesClient.fetchPlace(request)
            fetchPlaceResponse.addOnCompleteListener { task: Task<FetchPlaceResponse> ->
                try {
                    getPlace(task.result.place, addressResult)
                    continuation.resume(Resource.success(addressResult))
                } catch (ignore: Throwable) {
                }
            }.addOnFailureListener { exception ->
                continuation.resume(Resource.error(exception.message, addressResult))
            }
        }
    }

    /**
     * Cached POIs matching the query come first and Google predictions are appended after them.
     * The query here is the suffixed string from fetchPlaces, so POI matching uses it too.
     */
    private fun onPlacesCompletion(address: String, findAutocompletePredictionsResponse: FindAutocompletePredictionsResponse) {
        val predictions = reporterRepo.poiCache.filter { poi ->
            val name = poi.name
            if (name != null) name.contains(address, true) else poi.address.contains(address, true)
        }
        val addressResults = predictions.toList()
                .toMutableList()
        addressResults.addAll(extractPredictionsToAddressResult(findAutocompletePredictionsResponse))
        listPlaceFounded.value = if (addressResults.isEmpty()) Resource.empty(listOf()) else Resource.success(addressResults)
    }

    private fun updateLocationNow() {
        // A one-shot blocking readout on IO, bounded by the configured timeout. The fix goes to
        // whatever listener is current at that moment, and nothing happens if there is no fix or
        // the listener was cleared.
        viewModelScope.launch(viewModelScope.coroutineContext + Dispatchers.IO) {
            LocationFacade.get(getApplication<Application>()).triggerLocationReadoutWithoutSending().blockingRequestLocation(CommonConsts.Behaviour.TIMEOUT_FOR_BLOCKING_LOCATION_REQUEST)?.let { locationUpdatesListener?.onLocation(it) }
        }
    }

    /**
     * Each value pairs the destination tag with the sender's tag and status; see
     * communicationEvent(toTag, fromTag, status).
     */
    val communicationEvent: MutableLiveData<Pair<ReporterFragment.Tag, Pair<ReporterFragment.Tag, Resource.Status>>> = MutableLiveData()
    val listPlaceFounded: MutableLiveData<Resource<List<AddressResult>>> = MutableLiveData()
    val navigationEvent: MutableLiveData<Pair<ReporterFragment.Tag, ReporterFragment.Navigation>> = MutableLiveData()
    /**
     * Set only by initCallCenterData after a successful getCallCenterData; check
     * isCallCenterDataIsInitialized before reading it.
     */
    lateinit var callCenterData: CallCenterData
    /**
     * Sent in every built request; a successful reportIncident resets it to null only when called
     * with isLiveStream null.
     */
    var liveStreamActiveIncident: Long? = null

    fun getCallCenterData(): LiveData<Resource<CallCenterData>> =
        liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            try {
                // A cached fix is reused only if younger than this many minutes. Example: "5"
                // gives 300000 ms, so a six-minute-old fix is dropped and a fresh one is requested
                // with a 3000 ms limit.
                val timeout = ConfigurationStore.getInstance().orgConfigs.get(CommonConsts.OrgConfigs.NOT_RELIABLE_LOCATION_FROM_MOBILE_TIME)
                val spotFreshSince = (if (timeout != null) timeout.toLongOrNull() else null)
                        ?: 0L
                var location = LocationFacade.get(getApplication<Application>()).bestLocation()
                if (location != null && location.ageMillis() >= spotFreshSince * 60000) location = null
                if (location == null) location = LocationFacade.get(getApplication<Application>()).bestLocation(3000L)

                val data = if (location != null) {
                    reporterRepo.getCallCenterData(location.latitude, location.longitude)
                } else {
                    // With no fix at all, call center data is requested without coordinates.
                    reporterRepo.getCallCenterData()
                }

                val callCenterDataResource = Resource.success(data)
                initCallCenterData(callCenterDataResource.data)
                emit(callCenterDataResource)
            } catch (e: Throwable) {
                // A throwable with a null message emits nothing, leaving observers without a
                // value.
                if (e.message != null) {
                    emit(Resource.error(e.message, CallCenterData.Empty))
                }
            }
        }

    /**
     * Each access queries the repo cache for the current formKeys; it yields an empty list when
     * there is no form or no cache.
     */
    val cachedFieldRecords: List<FieldRecord>
        get() {
            var records = emptyList<FieldRecord>()
            formKeys?.run { reporterRepo.getCachedFieldRecords(this)?.apply { records = this } }
            return records
        }

    /**
     * Same lookup as cachedFieldRecords; getIncidentReportRequest reads it for dynamic fields.
     */
    val cachedFormFields: List<FieldRecord>
        get() {
            var records = emptyList<FieldRecord>()
            formKeys?.run { reporterRepo.getCachedFieldRecords(this)?.apply { records = this } }
            return records
        }

    val errorsLiveData: LiveData<ReporterAlert>
        get() = errorLiveData
    private val incidentTypeLiveData = MutableLiveData<IncidentType>()

    /**
     * Built from the first kind template of the selected incident type; it is null when there is
     * no type or the type has no templates.
     */
    val formKeys: FormKeys?
        get() = incidentType.value
                ?.kindTemplates
                ?.takeIf { it.isEmpty() == false }
                ?.let { it[0] }
                ?.let { template ->
                    FormKeys(template.templateId, template.missionKindTemplateId, 2)
                }

    /**
     * Starts as an undefined Empty-source result; only setIncidentLocation replaces it.
     */
    var incidentLocation: AddressResult = AddressResult.undefined(AddressResult.Source.Empty)
        private set
    val incidentType: LiveData<IncidentType>
        get() = incidentTypeLiveData

    /**
     * The getter creates a new liveData on every access, so each read reloads the types from the
     * repo.
     */
    val incidentTypes: LiveData<Resource<List<IncidentType>>>
        get() = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(Resource.loading(listOf()))
            try {
                val types = reporterRepo.getIncidentTypes()
                emit(Resource.success(types))
            } catch (e: Exception) {
                emit(Resource.error(e.message, listOf()))
            }
        }


    /**
     * Replaces the current listener and triggers an immediate location readout. The returned
     * source registers that listener when activated and unregisters and clears it when
     * deactivated. After deactivation, activate does nothing until getLocationSource is called
     * again.
     */
    fun getLocationSource(onChangedAction: (Location) -> Unit): LocationSource {
        locationUpdatesListener = LocationUpdatesListener(onChangedAction)

        updateLocationNow()
        return object : LocationSource {
            override fun activate(onGoogleLocationChangedListener: LocationSource.OnLocationChangedListener) {
                locationUpdatesListener?.let {
                    it.onGoogleLocationChangedListener = onGoogleLocationChangedListener
                    locationFacade.registerForLocationUpdates(it)
                }
            }

            override fun deactivate() {
                locationFacade.unregisterForLocationUpdates(locationUpdatesListener)
                locationUpdatesListener = null
            }
        }
    }

    private var locationUpdatesListener: LocationUpdatesListener? = null

    /**
     * 0 when no incident type is selected.
     */
    val missionKindId: Long
        get() = incidentType.value?.id ?: NO_MISSION_KIND_ID
    val poiCache: List<AddressResult>
        get() = reporterRepo.poiCache
    /**
     * Falls back to the undefined-template string when there is no type or template.
     */
    val templateName: String
        get() = incidentType.value
                ?.kindTemplates
                ?.takeIf { it.isEmpty() == false }
                ?.run { this[0]?.templateName }
                ?: getApplication<Application>().getString(R.string.undefinedFormTemplate)

    val isCallCenterDataIsInitialized: Boolean
        get() = this::callCenterData.isInitialized
    private val locationFacade: ConstLocationFacade = ConstLocationFacade(application)

    /**
     * False when there are no formKeys or no cached records; otherwise true if any field reports
     * hasChanged.
     */
    val isFormChanged: Boolean
        get() {
            formKeys?.run { return reporterRepo.getCachedFieldRecords(this)?.any { it.fieldValue.hasChanged } ?: false }
            return false
        }

    /**
     * True when there are no formKeys or no cached records; otherwise every record must pass its
     * mandatory check.
     */
    val isFormValid: Boolean
        get() {
            formKeys?.run { return reporterRepo.getCachedFieldRecords(this)?.none { !it.isMandatoryValid() } ?: true }
            return true
        }

    val isLocationValid: Boolean
        get() = incidentLocation.isCompleted

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled by now, so shutdown runs in a separate scope on the main
        // dispatcher.
        CoroutineScope(Dispatchers.Main.immediate).launch { reporterRepo.shutdown() }
    }

    fun communicationEvent(toTag: ReporterFragment.Tag, fromTag: ReporterFragment.Tag, status: Resource.Status) {
        communicationEvent.value = toTag to (fromTag to status)
    }

    /**
     * After lazily setting up the types map it emits loading, then resolves by case. A livestream
     * reuses a completed incidentLocation. No input uses the device location. An incomplete Google
     * input resolves its placeId. An incomplete input in non-livestream mode with the POI override
     * on snaps the device location to the closest POI. Other incomplete inputs are
     * reverse-geocoded, or use the device when empty. A complete POI is refreshed through getPOI,
     * and any other complete input is returned unchanged.
     */
    fun fetchOnceLocation(initialAddressResult: AddressResult? = null, isLiveStream: Boolean? = false): LiveData<Resource<AddressResult>> = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        if (!isTypesInfoMapInitialized()) {
            checkOrgConfigCompatibility()
            initTypesInfoMap()
        }

        emit(Resource.loading(AddressResult.undefined()))
        if (isLiveStream == true && incidentLocation.isCompleted) {
            emit(Resource.success(incidentLocation))
        } else if (initialAddressResult == null) {
            emit(fetchLocation(null, isLiveStream))
        } else if (!initialAddressResult.isCompleted) {
            if (initialAddressResult.source == AddressResult.Source.Google) {
                emit(fetchLocation(initialAddressResult))
            } else if (isLiveStream == false && isClosestPoiOverrideLocation()) {
                val addressResult = LocationHelper.getLocation(getApplication<Application>())
                val closestPoi = getClosestPOI(addressResult)
                emit(closestPoi)
            } else if (!initialAddressResult.isEmpty) {
                // Clearing placeId, which changes the caller's object, forces fetchLocation onto
                // the coordinate path.
                initialAddressResult.placeId = ""
                emit(fetchLocation(initialAddressResult))
            } else {
                emit(fetchLocation())
            }
        } else when (initialAddressResult.type) {
            AddressResult.Type.POI -> emit(getPOI(initialAddressResult))
            else -> emit(Resource.success(initialAddressResult))
        }
    }

    /**
     * The suffix is appended only for the Google query. Example: "Main" with suffix S searches
     * Google for "Main, S", while the POI-only search uses "Main".
     */
    fun fetchPlaces(value: String) {
        var addr = value
        if (!TextUtils.isEmpty(getAddressSuffix())) addr += ", " + getAddressSuffix()

        if (isClosestPoiOverrideLocation()) {
            fetchPoiPlaces(value)
        } else {
            fetchGooglePlaces(addr)
        }
    }

    fun getAssetDetailsByAssetId(assetLookupItem: AssetLookupItem?): LiveData<AssetLookupDetailsItem?> = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        emitAssetDetails(assetLookupItem)
    }

    /**
     * Emits loading and then either all records or an error with an empty list, using a generic
     * message when the exception has none.
     */
    fun getFormFields(formKeys: FormKeys): LiveData<Resource<List<FieldRecord>>> {
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(Resource.loading(listOf()))

            try {
                val records = reporterRepo.getFormFields(formKeys)

                val requiredMobileFieldRecord = records.firstOrNull { true == it.isMobileRequired }

                emit(Resource.success(records))
            } catch (e: Throwable) {
                e.printStackTrace()
                emit(Resource.error(e.message ?: "General load error", listOf()))
            }
        }
    }

    /**
     * False when no incident type is selected.
     */
    fun hasForm(): Boolean = incidentType.value?.run { hasForm } ?: false
    fun initPOIs(): LiveData<Resource<List<AddressResult>>> = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        emit(Resource.loading(listOf()))

        try {
            val pois = reporterRepo.getPOIs()
            emit(Resource.success(pois))
        } catch (e: Exception) {
            emit(Resource.error(e.message, listOf()))
        }
    }

    /**
     * True only when a cached list exists and is empty; no cache at all gives false.
     */
    fun isFormEmpty(formKeys: FormKeys): Boolean = reporterRepo.getCachedFieldRecords(formKeys)?.run { isEmpty() } ?: false

    fun onError(reporterError: ReporterAlert) { errorLiveData.setValue(reporterError) }

    /**
     * A null isLiveStream builds a non-livestream request. After a successful send, that same null
     * also clears liveStreamActiveIncident.
     */
    fun reportIncident(reportType: ReportType, isLiveStream: Boolean?, checkDuplicates: Boolean? = true, addressResult: AddressResult? = null): LiveData<Resource<IncidentReportResponse>> = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        emit(Resource.loading(IncidentReportResponse.empty))

        try {
            val request = getIncidentReportRequest(reportType, isLiveStream ?: false, checkDuplicates, addressResult)
            val response: IncidentReportResponse = reporterRepo.reportIncident(request)
            emit(Resource.success(response))

            if (isLiveStream == null) liveStreamActiveIncident = null
        } catch (e: Exception) {
            emit(Resource.error(e.message, IncidentReportResponse.empty))
        }
    }

    /**
     * Builds the same request as reportIncident and hands it to the repo for later sending under
     * jobId, which it returns unchanged.
     */
    fun reportIncidentOffline(jobId: Int, timestamp: Long, incidentTypeText: String, reportType: ReportType, isLiveStream: Boolean?, checkDuplicates: Boolean? = true, addressResult: AddressResult? = null): Int {
        val loReq = getIncidentReportRequest(reportType, isLiveStream ?: false, checkDuplicates, addressResult)
        reporterRepo.reportIncidentOffline(jobId, timestamp, incidentTypeText, loReq)
        return jobId
    }

    fun setIncidentLocation(addressResult: AddressResult) {
        incidentLocation = addressResult
    }

    /**
     * Form caches are cleared before the new type is published, so observers reacting to the type
     * never see the previous type's fields. setValue must be called on the main thread.
     */
    fun setIncidentType(incidentType: IncidentType) {
        reporterRepo.clearCachedFormFields()
        incidentTypeLiveData.setValue(incidentType)
    }

    /**
     * Bridges LocationFacade updates to the map and to the screen; onLocationReported is ignored.
     */
    internal inner class LocationUpdatesListener(internal val onChangedAction: (Location) -> Unit) : OnLocationListener {
        override fun onLocationReported(location: Location) { }

        override fun onLocation(location: Location) {
            // The map listener gets the fix synchronously, while onChangedAction is posted to the
            // main thread.
            onGoogleLocationChangedListener?.onLocationChanged(location)
            viewModelScope.launch(viewModelScope.coroutineContext + Dispatchers.Main) { onChangedAction(location) }
        }

        var onGoogleLocationChangedListener: LocationSource.OnLocationChangedListener? = null
    }

    companion object {
        private const val NO_MISSION_KIND_ID = 0L
        private const val LOG_TAG = "ReporterViewModel"
    }
}
