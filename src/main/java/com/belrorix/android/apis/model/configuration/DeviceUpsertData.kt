/*
 * Builds the user and device registration JSON and sends it to the backend, either inside an
 * upsert transaction or as a standalone POST. generateJson gathers the user id, device id, app
 * version, model, OS and capability mask. updateDetailsAndDevIdInBackend decides which path sends
 * the result.
 */
package com.belrorix.android.apis.model.configuration

import android.content.Context
import android.os.Build
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.locale.Localisation
import com.belrorix.android.apis.utils.threading.JobManager
import app.appinfo.AppInfo
import device.DeviceInfo
import json.JsonObjectBuilder
import org.json.JSONObject

class DeviceUpsertData {
    private fun generateJson(context: Context): JSONObject {
        return JsonObjectBuilder(
            "UpdatePolicy" to 1,
            "Locale" to Localisation.localeTag,
            "User" to JsonObjectBuilder(
                "UserId" to ConfigurationStore.getInstance().userDetails.userId,
                "DeviceId" to DeviceInfo.getDeviceId(context),
                "InstalledVersion" to AppInfo.getVersionName(),
                "PhoneModelName" to Build.MODEL,
                "OsVersion" to Build.VERSION.RELEASE,
                "Capabilities" to AppCapabilities.supportedCapabilities,
            ),
            "MobileBundleId" to "com.belrorix.android.apis",
            "OS" to JsonObjectBuilder(
                "Platform" to "Android",
                "Build" to normalize("6.3.3.8"),
            ),
            "DeviceDetails" to JsonObjectBuilder(
                "Make" to Build.BRAND,
                "Device" to Build.DEVICE,
                "Model" to Build.MODEL,
            )
        ).getJson()
    }

    // Drops leading zeros from each dot-separated version part
    private fun normalize(versionName: String) : String {
        // Each part goes through toInt and back, so "06.03" becomes "6.3"; a non-numeric part
        // throws NumberFormatException.
        return versionName.split(".").joinToString(".") { it.toInt().toString() }
    }

    fun updateDetailsAndDevIdInBackend(context: Context, transaction: UpsertAggregator.JobHandle?) {
        val json = generateJson(context)
        val committed = transaction?.addJson(json)?.commit("Device")

        // committed is null when there is no transaction or when commit yields null. In either
        // case the same JSON is posted directly from a background job.
        if (committed == null) {
            JobManager.submit {
                HttpTransceiver().post(UriComposer.upsertUserUrl(), json.toString())
            }
        }
    }
}
