/*
 * Loads supervisor map markers, circles and polygons from the repository and publishes them to
 * LiveData as loading, success or error resources, and feeds device location to a Google Maps
 * LocationSource. A selected marker can be locked; the lock starts from the repository's locked
 * marker and, while set, blocks new selections and makes location updates follow that marker.
 * getLocationSource creates a LocationUpdatesListener, activate registers it with the
 * ConstLocationFacade, and each location it receives is pushed to the map and turned by the
 * caller's callback into a projection that refetches markers and possibly polygons. Lifecycle
 * start and stop resume and halt the facade.
 */
package com.belrorix.android.apis.features.map.presentation

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.LocationSource
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.common.ConstLocationFacade
import com.belrorix.android.apis.features.common.toLocation
import com.belrorix.android.apis.features.map.model.CircleDataDelta
import com.belrorix.android.apis.features.map.model.MarkerData
import com.belrorix.android.apis.features.map.model.MarkerDataDelta
import com.belrorix.android.apis.features.map.model.NProjection
import com.belrorix.android.apis.features.map.model.PolygonFeatureDelta
import com.belrorix.android.apis.features.map.repo.SupervisorMapRepo
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.OnLocationListener
import com.belrorix.android.apis.utils.resource.Resource
import com.belrorix.android.apis.utils.resource.Resource.Companion.error
import com.belrorix.android.apis.utils.resource.Resource.Companion.loading
import com.belrorix.android.apis.utils.resource.Resource.Companion.success
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SupervisorMapViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver, KoinComponent {
    private val supervisorMapRepo: SupervisorMapRepo by inject()
    private var locationUpdatesListener: LocationUpdatesListener? = null

    /**
     * Flag passed to the repository's getCircles on every circle load; a null value is treated as
     * false.
     */
    val circleLiveData = MutableLiveData<Boolean>(false)
    val selectedMarkerLiveData = MutableLiveData<MarkerData>()

    /**
     * Starts as loading with an empty list, so observers see a non-null value before any fetch
     * finishes.
     */
    val circlesLiveData = MutableLiveData<Resource<List<CircleDataDelta>>>(loading(listOf()))
    val polygonsLiveData = MutableLiveData<Resource<List<PolygonFeatureDelta>>>(loading(listOf()))
    val supervisorMapLiveData = MutableLiveData<Resource<List<MarkerDataDelta>>>(loading(listOf()))
    private val locationFacade = ConstLocationFacade(application)

    /**
     * Both lock fields are read from the repository once, at construction; a marker locked in the
     * repository shows up here as a locked selection.
     */
    var lockSelectedMarker: Boolean = supervisorMapRepo.lockRepo.lockedMarker != null

    private var selectedMarker: MarkerData? = supervisorMapRepo.lockRepo.lockedMarker

    /**
     * While locked, any call is ignored. Passing null clears selectedMarker but posts nothing, so
     * selectedMarkerLiveData keeps its last marker.
     */
    fun setSelectedMarker(markerData: MarkerData?) {
        if (lockSelectedMarker) {
            return
        } else {
            selectedMarker = markerData
            markerData?.let { selectedMarkerLiveData.value = it }
        }
    }


    fun getSelectedMarker(): MarkerData? {
        return selectedMarker
    }

    /**
     * Clears the lock both here and in the repository, unlike clearSelectedMarker, which leaves
     * the repository's locked marker in place.
     */
    fun removeLockedMarker() {
        lockSelectedMarker = false
        selectedMarker = null
        supervisorMapRepo.lockRepo.removeLockedMarker()
    }


    /**
     * The lock is lifted first, so setSelectedMarker(null) clears the selection too.
     */
    fun clearSelectedMarker() {
        lockSelectedMarker = false
        setSelectedMarker(null)
    }

    /**
     * Each call replaces the listener and starts a one-shot location read. After deactivate nulls
     * the listener, a later activate registers nothing until this method is called again.
     */
    fun getLocationSource(onChangedAction: (Location) -> NProjection?): LocationSource {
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

    /**
     * Waits up to 5 seconds (5000 ms) on IO; a null result is skipped, and so is a result that
     * arrives after the listener was removed.
     */
    private fun updateLocationNow() {
        viewModelScope.launch(viewModelScope.coroutineContext + Dispatchers.IO) {
            LocationFacade.get(getApplication())
                .triggerLocationReadoutWithoutSending()
                .blockingRequestLocation(TimeUnit.SECONDS.toMillis(5))?.let {
                locationUpdatesListener?.onLocation(it)
            }
        }
    }


    /**
     * The fetch runs on IO, while every LiveData write is launched on Main because setting value
     * needs the main thread. When reschedule is true, the facade is halted for the fetch and
     * resumed in finally even if it fails; null or false leaves the facade alone. Circles are
     * rebuilt from the repository after each marker load.
     */
    suspend fun getMarkers(nProjection: NProjection, reschedule: Boolean? = true) = withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
        if (reschedule == true) {
            locationFacade.halt("ViewModel.getMarkers")
        }
        viewModelScope.launch(Main) {
            supervisorMapLiveData.value = loading(listOf())
        }
        try {
            val markers = supervisorMapRepo.getMarkers(projection = nProjection)
            val success = success(markers)
            viewModelScope.launch(Main) {
                supervisorMapLiveData.value = success
                circlesLiveData.value = success(supervisorMapRepo.getCircles(circleLiveData.value
                        ?: false))
                if (lockSelectedMarker) {
                    // Re-point the locked marker at the refreshed marker of the same class
                    val srtSelectedClazzId = selectedMarker?.properties?.clazz?.id
                    // If no refreshed marker shares the class id, selectedMarker becomes null
                    // while lockSelectedMarker stays true.
                    selectedMarker = success.data!!.find { srtSelectedClazzId == it.markerData.properties?.clazz?.id }?.markerData
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // A throwable with a null message leaves the LiveData in its loading state.
            viewModelScope.launch(Main) { throwable.message?.let { supervisorMapLiveData.value = error(it, listOf()) } }
        } finally {
            if (reschedule == true) {
                locationFacade.resume("ViewModel.getMarkers")
            }
        }
    }

    /**
     * Sets circles to loading, asks the repository for markers with this projection, then
     * publishes the repository's circles for the current circle flag, or an error message on
     * failure.
     */
    suspend fun getCircles(nProjection: NProjection) = withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
        viewModelScope.launch(Main) {
            circlesLiveData.value = loading(listOf())
        }
        try {
            supervisorMapRepo.getMarkers(nProjection)
            val success = success(supervisorMapRepo.getCircles(circleLiveData.value
                    ?: false))
            viewModelScope.launch(Main) {
                circlesLiveData.value = success
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            viewModelScope.launch(Main) { throwable.message?.let { circlesLiveData.value = error(it, listOf()) } }
        }
    }

    /**
     * Same loading, success and error sequence as getCircles, applied to polygonsLiveData.
     */
    suspend fun getPolygons(nProjection: NProjection) = withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
        viewModelScope.launch(Main) {
            polygonsLiveData.value = loading(listOf())
        }
        try {
            val polygons = supervisorMapRepo.getPolygons(projection = nProjection)
            viewModelScope.launch(Main) {
                polygonsLiveData.value = success(polygons)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            viewModelScope.launch(Main) { throwable.message?.let { polygonsLiveData.value = error(it, listOf()) } }
        }
    }

    /**
     * The string passed to resume and halt names the caller, matching the tags used in getMarkers.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        locationFacade.resume("ViewModel.onStart")
        locationFacade.submitLocation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        locationFacade.halt("ViewModel.onStop")
    }


    /**
     * Inner so that it can read the lock state and the selected marker and launch in
     * viewModelScope.
     */
    inner class LocationUpdatesListener(private val onChangedAction: (Location) -> NProjection?) : OnLocationListener {
        var onGoogleLocationChangedListener: LocationSource.OnLocationChangedListener? = null
        /**
         * Reported locations are ignored; only onLocation drives the map.
         */
        override fun onLocationReported(location: Location) {

        }

        /**
         * For example, with a locked marker that has geometry, the map receives the marker's
         * location; with no lock, or a marker without geometry, it receives the device location.
         */
        override fun onLocation(location: Location) {
            // While a marker is locked, the map follows the marker instead of the device
            val locationForOnChanged = if (lockSelectedMarker) selectedMarker?.markerGeometry?.toLocation() ?: location else location
            onGoogleLocationChangedListener?.onLocationChanged(locationForOnChanged)
            viewModelScope.launch(viewModelScope.coroutineContext+ Dispatchers.Main) {
                // A null projection from the callback skips the fetch. getMarkers is called with
                // reschedule false, so this path never halts the facade, and polygons load only
                // when the polygon filter is on.
                onChangedAction(locationForOnChanged)?.let {
                    viewModelScope.launch {
                        getMarkers(it, false)
                        if (supervisorMapRepo.filtersRepo.getFilter(R.string.polygonFilter))
                            getPolygons(nProjection = it)
                    }
                }
            }
        }
    }
}
