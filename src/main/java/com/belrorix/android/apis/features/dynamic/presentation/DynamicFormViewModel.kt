/*
 * Loads a dynamic form's field records from a repository injected through Koin, on the IO
 * dispatcher, and exposes them as LiveData wrapped in a Resource. It also writes records back on
 * save and tracks the close button's state and the status title. Each loader returns a new
 * LiveData whose block starts only once that returned value is observed. Close clicks count only
 * after setCloseEnabled has been called.
 */
package com.belrorix.android.apis.features.dynamic.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.model.FormKeys
import com.belrorix.android.apis.features.dynamic.repo.FieldRecordRepo
import com.belrorix.android.apis.utils.resource.Resource
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DynamicFormViewModel(application: Application) :
    AndroidViewModel(application), LifecycleObserver, KoinComponent {

    private val _generalFocusLiveData = MutableLiveData<FieldRecord>()
    /**
     * Koin resolves the repository lazily, on the first call that uses it.
     */
    private val repository: FieldRecordRepo by inject()
    private val _isCloseEnabled = MutableLiveData(false)
    private val _statusName = MutableLiveData<String>()
    val isCloseClicked = MutableLiveData(false)

    val generalFocusLiveData: MutableLiveData<FieldRecord> get() = _generalFocusLiveData


    val statusName: LiveData<String> get() = _statusName
    val isCloseEnabled: LiveData<Boolean> get() = _isCloseEnabled

    fun getFromFields(formKeys: FormKeys) = liveData(
        viewModelScope.coroutineContext + Dispatchers.IO
    ) {
        try {
            val records = repository.get(
                formKeys.templateId,
                formKeys.objectId,
                formKeys.objectType
            )
            emit(Resource.success(records))
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception with no message emits nothing, so observers never receive a result.
            // Otherwise the error carries an empty list.
            e.message?.let { emit(Resource.error(it, listOf())) }
        }


    }

    fun restore(formKeys: FormKeys) =
        liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            try {
                val records = repository.get(
                    formKeys.templateId,
                    formKeys.objectId,
                    formKeys.objectType
                )
                // Emits the raw list rather than a Resource; on a repository exception nothing is
                // emitted.
                emit(records)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    fun save(fieldRecordsResource: Resource<List<FieldRecord>>) =
        liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            // Only successful results are persisted; the resource is emitted either way
            if (fieldRecordsResource.status == Resource.Status.SUCCESS) {
                repository.set(fieldRecordsResource.data)

            }
            emit(fieldRecordsResource)

        }


    fun onCloseClicked() {
        // The flag starts false, so clicks are ignored until the close button is enabled.
        // postValue lets this run off the main thread.
        if (_isCloseEnabled.value == true)
            isCloseClicked.postValue(true)
    }

    fun setCloseDisabled() {
        // setValue here, and in setCloseEnabled, must run on the main thread.
        _isCloseEnabled.value = false
    }

    fun setCloseEnabled() {
        _isCloseEnabled.value = true
    }

    /**
     * Despite its name, this sets the title rather than returning it, and a null title is stored
     * as it is.
     */
    fun getStatusName(formTitle: String?) {
        _statusName.value = formTitle
    }

}
