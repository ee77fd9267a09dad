/*
 * Builds an activation request for a user and policy, adds the device location when one arrives
 * within a timeout, and hands it to the repo. The repo returns LiveData of the queued work's
 * state. The location lookup blocks the calling thread before anything is queued.
 */
package com.belrorix.android.apis.features.triggers.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.belrorix.android.apis.features.triggers.model.ActivateTriggersRequest
import com.belrorix.android.apis.features.triggers.repo.ActivateTriggersRepo
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.utils.resource.Resource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import time.Clock

internal class ActivateTriggersViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    private val activateTriggersRepo: ActivateTriggersRepo by inject()

    fun activateTriggers(userId: Long, policyId: String): LiveData<Resource<Boolean>> {
        val request = ActivateTriggersRequest(userId, policyId)
        // Blocks up to the configured timeout; a null result leaves the location fields unset and
        // the request is still sent.
        val location = LocationFacade.get(getApplication()).blockingRequestLocation(CommonConsts.Behaviour.TIMEOUT_FOR_BLOCKING_LOCATION_REQUEST)
        location?.let {
            // Clamped so that a location timestamp later than the clock gives 0 rather than a
            // negative age.
            request.creationAgeInSec = Clock.secondsSince(it.time).coerceAtLeast(0)
            request.lat = location.latitude
            request.lng = location.longitude
        }
        return activateTriggersRepo.activateTriggers(getApplication(), request)
    }
}
