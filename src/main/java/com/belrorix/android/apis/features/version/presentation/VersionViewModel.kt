/*
 * Exposes version data to the UI as LiveData holding a Resource-wrapped list of VersionItem, with
 * VersionRepo supplied lazily through Koin injection.
 */
package com.belrorix.android.apis.features.version.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.belrorix.android.apis.features.version.model.VersionItem
import com.belrorix.android.apis.features.version.repo.VersionRepo
import com.belrorix.android.apis.utils.resource.Resource
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class VersionViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    private val versionRepo: VersionRepo by inject()

    /**
     * The builder starts its block when the LiveData gains an active observer, running on the IO
     * dispatcher within viewModelScope's context.
     */
    fun getVersion(): LiveData<Resource<List<VersionItem>>> =
        liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        }
}
