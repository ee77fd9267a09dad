/*
 * Exposes the dynamic form's repository operations to the UI as LiveData streams of Resource
 * values, together with the close-button state and the title state. get, set and clear each return
 * a new LiveData whose block runs on the IO dispatcher within viewModelScope. Each block first
 * emits a loading value, then either a success value or an error carrying the exception message.
 * Close clicks are forwarded only while close is enabled.
 */
package com.belrorix.android.apis.features.dynamic_uu.presentation

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated
import com.belrorix.android.apis.features.dynamic_uu.repo.FieldRecordDeprecatedRepoImpl
import com.belrorix.android.apis.utils.resource.Resource

import kotlinx.coroutines.Dispatchers

import org.koin.core.component.KoinComponent

class DynamicFormViewModel(application: Application) : AndroidViewModel(application),
    LifecycleObserver, KoinComponent {

    private val repository = FieldRecordDeprecatedRepoImpl(application)

    private val _isCloseEnabled = MutableLiveData(false)
    private val _statusName : MutableLiveData<String> = MutableLiveData()

    val isCloseClicked = MutableLiveData(false)


    /**
     * Each call creates a separate query stream; on failure the payload is an empty list, so
     * observers always receive a non-null list.
     */
    fun get(templateId: Int) = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        emit(Resource.loading(listOf()))
        try {
            emit(Resource.success(repository.get(templateId)))
        } catch (exception: Exception) {
            emit(Resource.error(exception.message, listOf()))
        }
    }


    val statusName: LiveData<String> = _statusName



    val isCloseEnabled: LiveData<Boolean> = _isCloseEnabled

    fun onCloseClicked() {
        if (_isCloseEnabled.value == true) {
            // Posted asynchronously to the main thread; no code here sets it back to false, so it
            // stays true after the first accepted click.
            isCloseClicked.postValue(true)
        }
    }


    /**
     * The payload is false while loading and on error, and becomes true only after the repository
     * update returns.
     */
    fun set(fieldRecords: List<FieldRecordDeprecated>) = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        emit(Resource.loading(false))
        try {
            repository.update(fieldRecords)
            emit(Resource.success(true))
        } catch (exception: Exception) {
            emit(Resource.error(exception.message, false))
        }
    }

    fun clear() = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        emit(Resource.loading(false))
        try {
            repository.clear()
            emit(Resource.success(true))
        } catch (exception: Exception) {
            emit(Resource.error(exception.message, false))
        }
    }


    /**
     * These setters use setValue, so they must be called on the main thread.
     */
    fun setCloseDisabled() {
        _isCloseEnabled.value = false
    }

    fun setCloseEnabled() {
        _isCloseEnabled.value = true
    }

    /**
     * Stores the given title, which may be null, as the status name.
     */
    fun getStatusName(formTitle: String?) {
        _statusName.value = formTitle
    }
}
