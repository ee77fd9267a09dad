/*
 * Backs the dashboard screen with four LiveData builders, each running on the IO dispatcher inside
 * viewModelScope so the work is cancelled along with the view model. fetchTasks issues a GET,
 * parses the response array into TaskDescriptor objects and passes them to DashboardTasksModel
 * before reporting the outcome as a Boolean. The three button methods read the first item's
 * buttons from the injected repository and differ only in what they emit: the list itself, whether
 * a list exists, or a Resource carrying a loading, success or error state. Caught exceptions
 * become false, null or an error Resource instead of reaching the observer.
 */
package com.belrorix.android.apis.ui.screens.dashboard.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.dashboard.DashboardTasksModel
import com.belrorix.android.apis.model.dashboard.data_structs.TaskDescriptor
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.model.transport.appendUserIdQuery
import com.belrorix.android.apis.ui.screens.dashboard.model.DashboardButton
import com.belrorix.android.apis.ui.screens.dashboard.repo.DashboardRepo
import com.belrorix.android.apis.utils.resource.Resource
import json.JsonParser
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DashboardViewModel(application: Application) : AndroidViewModel(application),
    LifecycleObserver, KoinComponent {

    companion object {}

    /**
     * Resolved by Koin on first access and shared by the three button methods.
     */
    private val repo: DashboardRepo by inject()

    fun fetchTasks(): LiveData<Boolean> {
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            try {
                val uri = UriComposer().appendPath("MobileApp/QueryDashboard/json/#org/#org").appendUserIdQuery("MobileUserId").toString()
                val retcode = HttpTransceiver().get(uri)
                if (retcode.isSuccess) {
                    val itemParser = JsonParser(retcode.dataAsJson).getArrayParser("DashboardQueryResponseItems")
                    val items = itemParser.getObjects(TaskDescriptor::class.java)
                    // Tasks are handed to the model before true is emitted, so an observer
                    // reacting to true comes after the store call.
                    DashboardTasksModel.getInstance().setTasksAndSave(items, getApplication())
                    emit(true)
                } else {
                    emit(false)
                }
            } catch (t: Exception) {
                emit(false)
            }
        }
    }

    fun getDashboardButtons(): LiveData<List<DashboardButton>?> {
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            try {
                // A null result anywhere along the chain (no data, no items, or a first item
                // without buttons) emits null, exactly as an exception does.
                emit(repo.getDashboardData()?.items?.firstOrNull()?.buttons)
            } catch (t: Exception) {
                emit(null)
            }
        }
    }


    fun loadDashboardButtons(): LiveData<Boolean?> {
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            try {
                // An empty button list still counts as true, because only null is tested; unlike
                // getDashboardButtons this catches Throwable.
                emit(repo.loadDashboardData()?.items?.firstOrNull()?.buttons != null)
            } catch (t: Throwable) {
                t.printStackTrace()
                emit(false)
            }
        }
    }


    fun loadDashboardButtonList(): LiveData<Resource<List<DashboardButton>>?> {
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            // Report the loading state before the repository is queried
            emit(Resource.loading(listOf()))
            try {
                // A null anywhere in the chain becomes an error Resource with the message "No
                // data" and an empty list.
                emit(repo.loadDashboardData()?.items?.firstOrNull()?.buttons?.let {
                    Resource.success(it)
                } ?: Resource.error("No data", listOf()))
            } catch (t: Throwable) {
                // The exception's message is used when present; when it is null, the string
                // resource R.string.error is used instead.
                t.message?.let {
                    emit(Resource.error(it, listOf()))
                } ?: emit(Resource.errorRes(R.string.error, listOf()))
            }
        }
    }


}
