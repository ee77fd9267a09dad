/*
 * Fetches remote configurations off the main thread, reloads the configuration store, copies its
 * org flags and user permissions into the injected data store, and only then emits the fetch
 * result, so an observer can read the cached values.
 */
package com.belrorix.android.apis.features.login.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.belrorix.android.apis.features.config.DataStoreRepo
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.Permissions
import com.belrorix.android.apis.model.configuration.fetchers.ConfigurationBulkFetcher
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LoginViewModel(application: Application) : AndroidViewModel(application), KoinComponent, LifecycleObserver {

    private val dataStoreRepo: DataStoreRepo by inject()

    /**
     * Each call builds a new LiveData whose block starts once it gets an active observer and runs
     * on the IO dispatcher.
     */
    fun getConfigs(): LiveData<Boolean> = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        val fetched = ConfigurationBulkFetcher().fetchConfigs(getApplication<Application>().applicationContext)
        ConfigurationStore.restoreAndGet(getApplication())
        // Cache every org config flag and every permission in the data store
        for (i in 0..1000) {
            dataStoreRepo.setConfig(i, ConfigurationStore.getInstance().orgConfigs.flagCheck(i))
        }
        for (perm in Permissions.PermissionIds.values()) {
            dataStoreRepo.setPermission(perm.id, ConfigurationStore.getInstance().userDetails.permissions.isGranted(perm))
        }
        emit(fetched)
    }
}
