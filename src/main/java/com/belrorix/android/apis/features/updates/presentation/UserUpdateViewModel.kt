/*
 * Exposes repository reads as LiveData streams that run on the IO dispatcher inside
 * viewModelScope. Each stream first emits a loading Resource holding a placeholder, then a success
 * or error Resource. Both repositories come from Koin injection. A progress flag and message can
 * be posted from any thread, and a close-click flag is set on the main thread for the screen to
 * observe.
 */
package com.belrorix.android.apis.features.updates.presentation

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.belrorix.android.apis.features.dynamic_uu.repo.FieldRecordDeprecatedRepo
import com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo
import com.belrorix.android.apis.utils.resource.Resource

import kotlinx.coroutines.Dispatchers

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UserUpdateViewModel(
    application: Application,
) : AndroidViewModel(application = application), LifecycleObserver, KoinComponent {
    internal val userUpdateRepo: UserUpdateRepo by inject()

    private val fieldRecordRepo: FieldRecordDeprecatedRepo by inject()

    private val _isInProgress = MutableLiveData(false) // never null

    val isCloseClicked = MutableLiveData<Boolean?>()

    fun getUserUpdate(id: Int): LiveData<Resource<UserUpdate>> {
        // The block starts when the returned LiveData gains an active observer and is cancelled
        // along with viewModelScope.
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(Resource.loading(UserUpdate.empty))
            try {
                userUpdateRepo.getUserUpdate(
                    id
                )
                val userUpdate = userUpdateRepo.getUserUpdate(id)
                if (userUpdate != null) {
                    emit(Resource.success(userUpdate))
                } else {
                    // A null result from the repository is reported as an error with the message
                    // "empty" and the empty placeholder.
                    emit(Resource.error("empty", UserUpdate.empty))
                }
            } catch (e: Exception) {
                // An exception whose message is null emits nothing more, so observers keep seeing
                // the loading value.
                e.message?.also {
                    emit(Resource.error(it, UserUpdate.empty))
                }
            }
        }
    }

    // Uses the given list when present; otherwise loads the updates from the repository.
    fun getUserUpdates(context: Context, source: List<UserUpdate>? = null) =
        liveData<Resource<List<UserUpdate>>>(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(Resource(Resource.Status.LOADING, emptyList(), null))
            try {
                // A non-null source, even an empty list, is emitted as success without calling the
                // repository.
                val result =
                    source ?: userUpdateRepo.getUserUpdates()

                emit(Resource.success(result))
            } catch (e: Exception) {
                e.message?.also {
                    emit(Resource.error(it, emptyList()))
                }
            }
        }

    fun hasDynamicForm(userUpdate: UserUpdate) =
        liveData<Resource<Boolean>>(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(Resource(Resource.Status.LOADING, false, null))
            try {
                val result = fieldRecordRepo.get(userUpdate.templateId)

                // True only when at least one record exists for the template id.
                emit(Resource.success(result.isNotEmpty()))
            } catch (e: Exception) {
                // Unlike the other streams, this emits an error even when the message is null.
                emit(Resource.error(e.message, false))
            }
        }

    val progressMessage = MutableLiveData<String?>()
    val isInProgress: LiveData<Boolean>
        get() = _isInProgress

    fun onCloseClicked() {
        // Setting value must happen on the main thread, unlike the postValue setters below.
        isCloseClicked.value = true
    }

    fun sendUserUpdate(userUpdate: UserUpdate) = userUpdateRepo.sendUserUpdate(userUpdate)

    fun setInProgress(progressMessage: String) {
        // With postValue, updates reach observers later on the main thread, and only the last
        // value posted before delivery is seen.
        _isInProgress.postValue(true)
        this.progressMessage.postValue(progressMessage)
    }

    fun setNotInProgress() {
        // Leaves progressMessage as it was.
        _isInProgress.postValue(false)
    }
}
