/*
 * Holds the Gson-parsed shapes of bridge plugin arguments and a parser that reads the first array
 * element as JSON into a chosen Data type. ReportEventData maps its event name to a typed
 * ReportEventParams and parses quota values only for "updateQuota".
 */
package com.belrorix.android.apis.jsbridge.plugins.dataclasses

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import org.json.JSONArray

object NFPluginParser {
    /**
     * Created on first use and shared by parse1st and parsedParams.
     */
    private val gson: Gson by lazy { Gson() }

    fun <T : Data> parse1st(jsonArray: JSONArray, type: Class<T>) : T {
        return gson.fromJson(jsonArray.optString(0), type)
    }

    data class LatLong(
            val lat: Double = 0.0,
            val long: Double = 0.0,
            val valid: Boolean = false,
    ) : Data

    data class BarcodeFormats(
            @SerializedName("supportQR")
            val supportQR: Boolean = true,
            @SerializedName("supportBarcode")
            val supportBarcode: Boolean = true,
    ) : Data

    data class ReportEventData(
            @SerializedName("name")
            val name: String,
            @SerializedName("value")
            val params: JsonElement,
    ) : Data {
        /**
         * Recomputed on each access, so "updateQuota" parses params again every time; unknown
         * names give None.
         */
        val parsedParams: ReportEventParams
            get() {
                return when (name) {
                    "reporterQuotaExhausted" -> ReportEventParams.QuotaExhaustedParams
                    "updateQuota" -> gson.fromJson(params, ReportEventParams.UpdateQuota::class.java)
                    else -> ReportEventParams.None
                }
            }
    }

    sealed class ReportEventParams {
        // List of all param classes
        data class UpdateQuota(
                @SerializedName("total")
                val total: Int? = -1,
                @SerializedName("used")
                val used: Int? = -1,
        ) : ReportEventParams()

        object QuotaExhaustedParams : ReportEventParams()

        object None : ReportEventParams()
    }

    /**
     * Marker type that bounds what parse1st may return.
     */
    interface Data

}
