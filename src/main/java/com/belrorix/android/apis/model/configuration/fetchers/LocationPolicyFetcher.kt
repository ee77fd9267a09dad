/*
 * Requests the organization's location settings for the user's profile and policy, and stores the
 * parsed LocationPolicyData in the ConfigurationStore when the GET succeeds.
 */
package com.belrorix.android.apis.model.configuration.fetchers

import android.content.Context
import app.config.defaults.appendQueryParams
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.LocationPolicyData
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer

class LocationPolicyFetcher(private val context: Context) {
    fun fetchGpsPolicy() : LocationPolicyFetcher {
        val urlBuilder = UriComposer()
                .appendPath("Locations/GetOrgLocationSettings/json/#org/#org")
                .appendQueryParams("profileId=${ConfigurationStore.getInstance().userDetails.profileId}&userPolicyId=${ConfigurationStore.getInstance().userDetails.userPolicyId ?: ""}")
        val transceiver = HttpTransceiver()
        val retcode = transceiver.get(urlBuilder.toString())
        // On failure the stored policy stays unchanged and nothing is reported; either way the
        // instance is returned for chaining.
        if (retcode.isSuccess) {
            val data = LocationPolicyData().fromJson(retcode.dataAsJson)
            ConfigurationStore.getInstance().setGpsPolicyData(context, data, true)
        }
        return this
    }
}
