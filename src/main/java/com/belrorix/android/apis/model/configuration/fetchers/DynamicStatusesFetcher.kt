/*
 * Fetches the current user's status types from the server. It takes the first entry of the
 * response's Items array, parses it with Gson into UserUpdates and stores it in the
 * ConfigurationStore.
 */
package com.belrorix.android.apis.model.configuration.fetchers

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.model.transport.asHttpRc
import com.belrorix.android.apis.model.transport.takeIfSuccess

class DynamicStatusesFetcher(private val context: Context) {

    fun fetchDynamicStatuses() : DynamicStatusesFetcher {
        val userId = ConfigurationStore.getInstance().userId.toString()
        val urlBuilder = UriComposer()
                .appendPath("User/GetStatusesTypes/json/#org/#org")
                .appendQueryParameter("IsGeneric", "true")
                .appendQueryParameter("userid", userId)
        val transceiver = HttpTransceiver()
        // Only a successful response is parsed; otherwise nothing is stored and the store keeps
        // its earlier value.
        transceiver.get(urlBuilder.build().toString()).asHttpRc.takeIfSuccess?.let { httpRetcode ->
            val userUpdates =  JsonParser.parseString(httpRetcode.data).asJsonObject.getAsJsonArray("Items")?.firstOrNull()?.let {
                Gson().fromJson(it, UserUpdates::class.java)
            }
            ConfigurationStore.getInstance().setDynamicStatusesData(context, userUpdates, true)
        }

        // Returns itself so calls can be chained.
        return this
    }

}
