/*
 * Tracks the loading of three pieces of configuration (org config, user details and user updates)
 * and publishes LOADING, READY or FAILED through LiveData. Each setter stores its value, notifies
 * the registered callbacks, then checks whether all three are present to move to READY. Callbacks
 * registered later are replayed the values already stored, so they see the same data as earlier
 * registrants.
 */
package com.belrorix.android.apis.model.configuration

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails

class ConfigurationStoreState {
    companion object {
        val LOG_TAG = "ConfigurationStoreState"
    }

    /**
     * It starts as LOADING, and only checkState or setConfigDataFailed change it; nothing in this
     * class sets it back to LOADING.
     */
    private val mutableStateLiveData = MutableLiveData(State.LOADING)
    /**
     * Callbacks run synchronously on whatever thread calls the setter or the registration.
     */
    private val configurationStoreStateCallbacks = mutableListOf<ConfigurationStoreStateCallback>()

    var orgConfigData: OrgConfigData? = null
        private set

    var userDetails: UserDetails? = null
        private set

    var userUpdates: UserUpdates? = null
        private set

    val stateLiveData : LiveData<State>
        get() = mutableStateLiveData

    interface ConfigurationStoreStateCallback {
        fun onOrgConfigData(orgConfigData: OrgConfigData)
        fun onUserDetails(userDetails: UserDetails)
        fun onUserUpdates(userUpdates: UserUpdates)
    }

    enum class State {
        LOADING,
        READY,
        FAILED,
    }

    /**
     * READY is set only once all three values are non-null. For example, after org config and user
     * details arrive, the state stays LOADING until user updates are set.
     */
    private fun checkState() {
        if (orgConfigData != null && userDetails != null && userUpdates != null) {
            // LiveData.setValue must run on the main thread; a setter called elsewhere (the login's
            // configuration fetch runs on IO) posts the state to it.
            if (Looper.myLooper() == Looper.getMainLooper()) mutableStateLiveData.value = State.READY
            else mutableStateLiveData.postValue(State.READY)
        }
    }

    /**
     * Callbacks are notified before checkState, so they receive the data before observers see
     * READY.
     */
    fun setOrgConfigData(orgConfigData: OrgConfigData) {
        this.orgConfigData = orgConfigData
        for (callback in configurationStoreStateCallbacks) {
            callback.onOrgConfigData(orgConfigData)
        }
        checkState()
    }

    /**
     * Sets FAILED without clearing any stored value, using the same main-thread check as
     * checkState.
     */
    fun setConfigDataFailed() {
        if (Looper.myLooper() == Looper.getMainLooper()) mutableStateLiveData.value = State.FAILED
        else mutableStateLiveData.postValue(State.FAILED)
    }

    /**
     * The three setters share the name setOrgConfigData and are picked by argument type; this one
     * stores user updates.
     */
    fun setOrgConfigData(userUpdates: UserUpdates) {
        this.userUpdates = userUpdates
        for (callback in configurationStoreStateCallbacks) {
            callback.onUserUpdates(userUpdates)
        }
        checkState()
    }

    /**
     * This overload stores user details.
     */
    fun setOrgConfigData(userDetails: UserDetails) {
        this.userDetails = userDetails
        for (callback in configurationStoreStateCallbacks) {
            callback.onUserDetails(userDetails)
        }
        checkState()
    }

    /**
     * Adds the callback only once, then immediately delivers any values already stored, so a late
     * registrant is not left waiting for the next setter call.
     */
    fun registerConfigurationStoreStateCallback(configurationStoreStateCallback: ConfigurationStoreStateCallback) {
        if (!configurationStoreStateCallbacks.contains(configurationStoreStateCallback)) {
            configurationStoreStateCallbacks.add(configurationStoreStateCallback)
        }

        orgConfigData?.let { data ->
            configurationStoreStateCallback.onOrgConfigData(data)
        }
        userDetails?.let { data ->
            configurationStoreStateCallback.onUserDetails(data)
        }
        userUpdates?.let { data ->
            configurationStoreStateCallback.onUserUpdates(data)
        }
    }

    fun unregisterConfigurationStoreStateCallback(configurationStoreStateCallback: ConfigurationStoreStateCallback) {
        configurationStoreStateCallbacks.remove(configurationStoreStateCallback)
    }
}
