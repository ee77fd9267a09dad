package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrorix.android.apis.model.mobile_user_state.UnitEntry
import com.belrorix.android.apis.model.units.UnitsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps the full unit list, a filter term, and the filtered list derived from both.
 */
internal class UnitModel: ViewModel() {

    private val filterLiveData: MutableLiveData<String> =
        MutableLiveData()

    val sourceLiveData: MutableLiveData<List<UnitEntry>> =
        MutableLiveData()

    private val displayedLiveData: MutableLiveData<List<UnitEntry>> =
        MutableLiveData()

    val busyLiveData: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>().let { it.value = false
            it }

    fun filter(byTerm: String) {
        filterLiveData.value = byTerm
    }

    fun populate(  context: Context) : LiveData<Boolean> {

        // postValue lets this be called from any thread. Busy is set before the IO work starts.
        busyLiveData.postValue(true)

        // insert units into the list
        viewModelScope.launch(Dispatchers.IO) {
            UnitsRepository(context = context)
                .refreshUnits(context = context) {
                    // put the data set into the raw list
                    sourceLiveData.postValue(it)
                }

            // post a notification on the main thread to turn off indicators
            // TODO but is this not defeating the object of requesting updated from db ?
            viewModelScope
                .launch(Dispatchers.Main) {
                    busyLiveData.postValue(false)
                }
        }

        // Returns the same shared busy LiveData on every call.
        return busyLiveData
    }

    /**
     * Each call adds two more observers, so calling it again for the same owner repeats every
     * update.
     */
    fun start(owner:LifecycleOwner): MutableLiveData<List<UnitEntry>> {

        // observe updates to `sourceLiveData` which is used to mutate `displayedLiveData`
        sourceLiveData.observe(owner) { updatedDataSet ->

            displayedLiveData.postValue(
                updatedDataSet.filter {
                    // A null filter counts as empty, which matches every name. Matching is a
                    // case-insensitive substring test.
                    it.name.contains(
                        filterLiveData.value?:"", ignoreCase = true
                    )
                })
        }

        filterLiveData.observe(owner) { filterText ->
            displayedLiveData.postValue(sourceLiveData.value?.filter {
                it.name.contains(filterText?:"", ignoreCase = true)
            })
        }

        return displayedLiveData
    }
}
