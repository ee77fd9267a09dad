/*
 * Gives the UI quota data: reads stored items from the injected repository on the IO dispatcher,
 * saves new items and posts them to observers, and decides whether to show the allowance warning.
 */
package com.belrorix.android.apis.features.quota.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.belrorix.android.apis.features.quota.model.QuotaItem
import com.belrorix.android.apis.features.quota.repo.QuotaRepo
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class QuotaViewModel(application: Application) : AndroidViewModel(application),
    KoinComponent {

    companion object {
        const val LOG_TAG = "QuotaViewModel"
    }

    private val quotaRepo: QuotaRepo by inject()

    val onQuotaChanged = MutableLiveData<List<QuotaItem>>()

    fun getQuotaItem(quotaType: QuotaRepo.QuotaType): LiveData<QuotaItem?> {
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            // Compares raw type values and emits null when the repository has nothing or no item
            // matches.
            val result = quotaRepo.getQuota()?.firstOrNull { it.quotaTypeValue == quotaType.value }
            emit(result)
        }
    }

    fun saveQuota(quotaItems: List<QuotaItem>) {
        quotaRepo.saveQuota(quotaItems)
        // postValue lets this run off the main thread; observers get the list only after the
        // repository save call returns.
        onQuotaChanged.postValue(quotaItems)
    }

    /**
     * Returns true if the user has reached the allowance threshold and the repo reports that the allowance
     * warning should not be skipped
     */
    fun showAllowance(quotaItems: QuotaItem?, showAgain: Boolean = false): Boolean {
        // A null item counts as below the threshold, so no warning.
        val hasNoMoreAllowance = quotaItems?.hasAllowance() ?: false

        return hasNoMoreAllowance && !quotaRepo.showAllowance(showAgain)
    }
}
