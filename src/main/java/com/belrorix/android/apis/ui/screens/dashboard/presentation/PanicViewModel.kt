/*
 * Exposes a LiveData for the nearest point of interest. Each call to getClosestPOI builds a new
 * LiveData whose block runs on the IO dispatcher within the view model scope. The block emits a
 * loading state, resolves the device location, then queries ReporterRepo. Every failure path emits
 * an error resource with a string resource id and an undefined AddressResult, so observers never
 * receive a null payload.
 */
package com.belrorix.android.apis.ui.screens.dashboard.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.repo.ReporterRepo
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.utils.resource.Resource
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent

class PanicViewModel(
    application: Application,
) : AndroidViewModel(application), LifecycleObserver, KoinComponent {

    private val repo = ReporterRepo(application)

    fun getClosestPOI(): LiveData<Resource<AddressResult>> =
        liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            // Emitted first so observers can show progress while the location lookup runs.
            emit(Resource.loading(AddressResult.undefined()))
            val location = LocationFacade.get(getApplication<Application>())
                .setForceCurrentLocation(true)
                .bestLocation()
            if (location == null) {
                emit(Resource.errorRes(R.string.sosLocationFoundMessage, AddressResult.undefined()))
                // Ends the builder block early, so the repository is never queried without
                // coordinates.
                return@liveData
            }
            try {
                val result = repo.getClosestPOI(location.longitude, location.latitude)
                if (result != null) emit(Resource.success(result))
                else emit(Resource.errorRes(R.string.sosPoiNotFoundMessage, AddressResult.undefined()))
            } catch (e: Exception) {
                // Any exception from the repository call is reported as a connectivity error,
                // whatever its actual cause.
                emit(Resource.errorRes(R.string.connectivityErrorBody, AddressResult.undefined()))
            }
        }
}
