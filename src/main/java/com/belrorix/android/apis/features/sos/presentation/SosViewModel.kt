/*
 * View model that passes SOS queries and their cancellation straight to SosRepo.
 */
package com.belrorix.android.apis.features.sos.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.belrorix.android.apis.features.sos.repo.SosRepo

class SosViewModel(
    application: Application,
    private val sosRepo: SosRepo
) : AndroidViewModel(application) {

    /**
     * Returns Unit; the outcome arrives later as a broadcast from the queued worker.
     */
    fun querySos(jobId: Int, originId: String) = sosRepo.getQuerySos(jobId, originId)

    fun clearAllQuerySos() = sosRepo.clearAllQuerySos()

    override fun onCleared() {
        super.onCleared()
    }

    companion object {
        @Suppress("unused")
        private const val LOG_TAG = "SosViewModel"
    }
}
