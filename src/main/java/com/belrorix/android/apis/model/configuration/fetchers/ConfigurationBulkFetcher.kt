/*
 * Fetches organization configurations, one code table and general settings from the server in a
 * single GET, then writes each into the shared ConfigurationStore. fetchConfigs reads orgId from
 * the store and builds the URL. It then sends the request and hands each of the three JSON arrays
 * to its data class before storing it.
 */
package com.belrorix.android.apis.model.configuration.fetchers

import android.content.Context
import app.config.defaults.appendQueryParams
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.CodeTableData
import com.belrorix.android.apis.model.configuration.datastructs.GeneralData
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import org.json.JSONException

class ConfigurationBulkFetcher {
    companion object {
        const val LOG_TAG = "ConfigurationBulkFetcher"
    }

    fun fetchConfigs(context: Context) : Boolean {
        ConfigurationStore.getInstance().run {
            // A non-positive orgId skips the request but still returns true, the same result as a
            // completed fetch.
            if(orgId <= 0) return true
            var urlStr: String = UriComposer()
                    .appendPath("User/Configurations2/json/#org/#org")
                    .appendQueryParams(
                "OrganizationConfigurations=true" +
                        "&CodeTableDataItems=true" +
                        "&General=true" +
                        "&CodeTableId=5"
            ).toString()
            val transceiver = HttpTransceiver()
            val retcode = transceiver.get(urlStr)

            // A failed request also falls through to return true; only a JSON error gives false.
            if (retcode.isSuccess) {
                try {
                    val dataAsJobj = retcode.dataAsJson
                    // The setters run in this order, so if a later array is missing, the earlier
                    // ones are already stored when false is returned.
                    setOrgConfigs(context, OrgConfigData(dataAsJobj.getJSONArray("OrganizationConfigurations")), true)
                    setMobilityCtd(context, CodeTableData().fromJson(dataAsJobj.getJSONArray("CodeTableDataItems")), true)
                    setGeneralCfg(context, GeneralData().fromJson(dataAsJobj.getJSONArray("General")), true)
                } catch (e: JSONException) {
                    return false
                }
            }
        }
        return true
    }
}
