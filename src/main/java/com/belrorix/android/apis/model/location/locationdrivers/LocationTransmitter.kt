/*
 * Sends device positions and BLE beacon readings to a server over HTTP. Single fixes or batches
 * become JSON bodies through prepareSingleLocationJson and are posted with HttpTransceiver; a
 * successful reply is parsed into a GPSResponse wrapped in a TransactionRetcode, and a failed one
 * carries the exception instead. BLE readings are trimmed to the strongest beacons, serialized
 * with Gson through SendData, and posted inside a coroutine that reports success through a
 * callback. Organization id, user id and token are read from the ConfigurationStore singleton each
 * time they are needed. GPSResponse can also be built from a semicolon-separated key:value text,
 * and composeSocketWriteData builds outgoing text in a similar form.
 */
package com.belrorix.android.apis.model.location.locationdrivers

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import app.appinfo.AppInfo
import parsing.HeaderParser
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.location.locationdrivers.beacons.BLEData
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.TransactionRetcode
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.threading.JMCoroutines
import device.BatteryInfo
import device.DeviceInfo
import time.Clock
import geo.realTimeStamp
import java.net.Socket
import java.text.SimpleDateFormat
import json.JsonObjectBuilder
import json.JsonParser
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LocationTransmitter(private val context: Context)
{
    private var socket: Socket? = null
    private val dateFormat = SimpleDateFormat("HH:mm:ss")

    /**
     * Re-fetched from the singleton on every access, so methods that need several fields copy it
     * into a local first and read them all from one instance.
     */
    private val config: ConfigurationStore
        get() = ConfigurationStore.getInstance()

    /**
     * Returns the launched Job, or null when nothing was sent; onResult receives the HTTP success
     * flag.
     */
    internal fun transmitBleAsync(
        data: BLEData,
        barometricPressure: Float? = null,
        onResult: (Boolean) -> Unit
    ): Job? {
        // With no devices no coroutine is started, so onResult is never called.
        if (data.devicesData.isEmpty()) {
            return null
        }
        // only part of the collected data is sent:
        // up to 10 devices, from the strongest RSSI to the weakest
        val sendData = SendData(
            config.orgId,
            config.userId,
            data.devicesData.sortedByDescending { it.meanRssi }.take(10)
                .map { SendData.BeaconData(it, AppInfo.isDebugBuild()) },
            barometricPressure
        )

        // Serialization happens on the caller's thread before launch, so the coroutine only posts
        // a ready string; null fields such as a missing pressure, battery or full summary are left
        // out, as Gson does by default.
        val gson = Gson()
        val jsonOfSendData = gson.toJson(sendData)

        // If the post throws, the catch ends the coroutine without calling onResult.
        return JMCoroutines.launch {
            try {
                val puri = UriComposer().appendPath("Locations/update/json/#org/#org")
                val retCode = HttpTransceiver()
                    .post(puri.toString(), jsonOfSendData)
                onResult(retCode.isSuccess)
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * The organization id fills both trailing segments, e.g. orgId 42 gives the segments
     * Locations/Update/json/42/42.
     */
    private fun composeLocationUrl(): String {
        val mid = config.orgId.toString()
        val segs = arrayOf("Locations", "Update", "json", mid, mid)
        return UriComposer().composeUrl(segs)
    }

    @SuppressLint("DefaultLocale")
    private fun composeSocketWriteData(l: Location): String? {
        // A value of -1.0f counts as absent; a speed of 12.7 becomes ";sp:12", and when both speed
        // and bearing are absent the suffix is empty.
        val speedS =
            if (l.speed != -1.0f) String.format(";sp:%d", l.speed.toInt()) else ""
        val headingS =
            if (l.bearing != -1.0f) String.format(";hd:%d", l.bearing.toInt()) else ""
        val config = config

        // The gd field is always 0, and the optional speed and heading text is appended after the
        // token.
        return String.format(
            "uid:%s;oid:%d;di:%s;la:%s;lo:%s;ac:%d;ic:%d;gd:%d;ba:%d;ag:%d;to:%s%s",
            config.userId, config.orgId,
            DeviceInfo.deviceId(context),
            l.latitude.toString(), l.longitude.toString(),
            l.accuracy.toInt(), isCell(l), 0,
            BatteryInfo.batteryLevel(context),
            Clock.toSeconds(l.time),
            config.userDetails.token,
            speedS + headingS
        )
    }

    /**
     * Maps GPS to 0 and network or passive to 1, ignoring case; any other provider, including a
     * null one, gives -1.
     */
    private fun isCell(l: Location): Int {
        return if (l.provider.equals(LocationManager.GPS_PROVIDER, ignoreCase = true)) {
            0
        } else if (l.provider.equals(LocationManager.NETWORK_PROVIDER, ignoreCase = true) ||
            l.provider.equals(LocationManager.PASSIVE_PROVIDER, ignoreCase = true)
        ) {
            1
        } else {
            -1
        }
    }

    /**
     * Adds a JSON content type to the map returned by HttpTransceiver.defaultAttributes.
     */
    private fun prepareAttributesForLocationSending(): MutableMap<String, String> {
        val attrs = HttpTransceiver.defaultAttributes
        attrs["Content-Type"] = "application/json; charset=utf-8"
        return attrs
    }

    private fun prepareSingleLocationJson(l: Location): JSONObject {
        val config = config
        // Age and real timestamp are clamped with max so a negative seconds value is sent as 0,
        // and IsCell is true only when isCell returns 1.
        val jsonBuilder = JsonObjectBuilder(
            "OrganizationId" to config.orgId,
            "MobileUserId" to config.userId,
            "Latitude" to l.latitude,
            "Longtitude" to l.longitude,
            "IsCell" to (isCell(l) == 1),
            "SecurityToken" to config.userDetails.token,
            "DeviceId" to DeviceInfo.deviceId(context),
            "BatteryLevel" to BatteryInfo.batteryLevel(context),
            "FakeLoc" to l.isFromMockProvider,
            "RealTimeStamp" to Math.max(0, Clock.toSeconds(l.realTimeStamp)),
            "AgeInSeconds" to Math.max(0, Clock.toSeconds(l.time))
        )
        // Accuracy, heading and speed are added only when the Location reports having them, so an
        // absent value is omitted rather than sent as zero.
        if (l.hasAccuracy()) {
            jsonBuilder.putNumber("Accuracy", l.accuracy.toDouble())
        }
        if (l.hasBearing()) {
            jsonBuilder.putNumber("Heading", l.bearing.toDouble())
        }
        if (l.hasSpeed()) {
            jsonBuilder.putNumber("Speed", l.speed.toDouble())
        }
        return jsonBuilder.getJson()
    }

    /**
     * Posts one fix to the URL from composeLocationUrl; on success the reply JSON is parsed into a
     * GPSResponse.
     */
    fun httpSend(location: Location): TransactionRetcode<GPSResponse> {
        val locJson: JSONObject = prepareSingleLocationJson(location)
        val `as` = HttpTransceiver()
            .post(composeLocationUrl(), locJson.toString(), prepareAttributesForLocationSending(), null)

        return if (`as`.isSuccess) {
            TransactionRetcode(GPSResponse(`as`.dataAsJson))
        } else {
            TransactionRetcode(`as`.exception)
        }
    }

    /**
     * Every location becomes one element of the LocationSetRequests array; an empty collection
     * still posts an object holding an empty array.
     */
    fun httpSendBulk(locations: Collection<Location>): TransactionRetcode<GPSResponse> {
        val locationsJsonArraySend = JSONArray()
        val locationJsonS: Collection<JSONObject> =
            locations.map { location: Location -> prepareSingleLocationJson(location) }
        for (objectCurrent in locationJsonS) {
            locationsJsonArraySend.put(objectCurrent)
        }
        val locationJsonSend = JSONObject()
        try {
            // A JSONException here is swallowed, and the body is then posted without the array.
            locationJsonSend.put("LocationSetRequests", locationsJsonArraySend)
        } catch (t: JSONException) {
        }
        val httpTransceiver = HttpTransceiver()
        // Unlike httpSend, this uses a path with #org placeholders rather than composeLocationUrl.
        val uriComposer = UriComposer().appendPath("Locations/UpdateBulk/json/#org/#org")
        val `as` =
            httpTransceiver
                .post(uriComposer.toString(), locationJsonSend.toString(), prepareAttributesForLocationSending(), null)

        return if (`as`.isSuccess) {
            TransactionRetcode(GPSResponse(`as`.dataAsJson))
        } else {
            TransactionRetcode(`as`.exception)
        }
    }

    /**
     * Constant names are the exact keys of the text response, since parseSocketResponse looks them
     * up with valueOf, which is case-sensitive.
     */
    @Suppress("EnumName")
    private enum class GPSEnum {
        ac, sc, er, `as`, em, ct, st, ho
    }

    /**
     * Only the text constructor sets isValid, so a response built from HTTP JSON always keeps
     * isValid false.
     */
    inner class GPSResponse {
        var isValid: Boolean = false
        private var isHasAddress: Boolean = false
        var city: String? = null
        var street: String? = null
        private var house: String? = null
        var status: Int = 0
        var action: String? = null
        private var alertAreaId: Int = 0
        private var entryMessage: String? = null
        private var errorMessage: String? = null

        constructor(response: String) {
            parseSocketResponse(response)
        }

        constructor(httpResponse: JSONObject) {
            parseHttpResponse(httpResponse)
        }

        private fun parseHttpResponse(s: JSONObject) {
            val jsp = JsonParser(s)
            // Missing fields fall back to a status of -1 and empty strings.
            this.status = jsp.getInt("AlertState", -1)
            this.entryMessage = jsp.optString("EntryMessage", "")
            this.errorMessage = jsp.optString("RestrictedMessage", "")

            // Address details come from the nested Location object.
            val jspl: JsonParser = jsp.getParser("Location")
            this.isHasAddress = jspl.getBoolean("Address", false)
            this.city = jspl.optString("City", "")
            this.street = jspl.optString("Street", "")
            this.house = jspl.optString("HouseNumber", "")
        }

        // response format: "key:value;key:value;..."
        private fun parseSocketResponse(address: String?) {
            // A null response leaves every field at its default, including isValid as false.
            val aDParts = address ?: return

            // Set before any key is checked, so a non-null text with no recognized keys still
            // counts as valid.
            isValid = true
            // Trailing empty sections are dropped, so "ac:go;" yields the single section "ac:go".
            val sections = aDParts.split(";").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (section in sections) {
                // Only the first two colon-separated parts are used: "ct:a:b" sets city to "a",
                // and a section without a colon, such as "sc", is skipped.
                val subParts = section.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                val key = subParts.firstOrNull() ?: continue
                if (subParts.size > 1) {
                    val value = subParts[1]
                    try {
                        // Unknown keys make valueOf throw, which the catch below absorbs, e.g.
                        // "xx:1" changes nothing.
                        when (GPSEnum.valueOf(key)) {
                            GPSEnum.ac -> this.action = value
                            // -1 is passed as the fallback for a value that cannot be parsed.
                            GPSEnum.sc -> this.status = HeaderParser.parseInt(value, -1)
                            GPSEnum.er -> this.errorMessage = value
                            GPSEnum.`as` -> this.alertAreaId = HeaderParser.parseInt(value, -1)
                            GPSEnum.em -> this.entryMessage = value
                            GPSEnum.ct -> {
                                this.isHasAddress = true
                                this.city = value
                            }

                            GPSEnum.st -> {
                                this.isHasAddress = true
                                this.street = value
                            }

                            GPSEnum.ho -> {
                                this.isHasAddress = true
                                this.house = value
                            }
                        }
                    } catch (x: Exception) {
                        // unknown keys are ignored
                    }
                }
            }
        }
    }

    /**
     * Field names in the JSON come from SerializedName, not from the Kotlin property names.
     */
    data class SendData(
        @SerializedName("OrganizationId") val org: Long,
        @SerializedName("MobileUserId") val uid: Long,
        @SerializedName("BeaconsLocations") val locations: List<BeaconData>,
        @SerializedName("BarometricPressure") val barometricPressure: Float? = null
    ) {
        data class BeaconData(
            @SerializedName("Uid") val uid: String,
            @SerializedName("Rssi") val rssi: Int,
            @SerializedName("Battery") val battery: Int?,
            @SerializedName("FullData") val deviceSummary: BLEData.BLEDeviceSummary?
        ) {
            /**
             * A negative battery level becomes null, and the whole summary is attached only when
             * withFullData is true.
             */
            constructor(beaconData: BLEData.BLEDeviceSummary, withFullData: Boolean) :
                    this(beaconData.beaconId, beaconData.meanRssi,
                        beaconData.eddystoneSpecific.lastBatteryLevel?.takeIf {it >= 0},
                        if (withFullData) beaconData else null
                    )
        }
    }

    companion object {

        private const val LOG_TAG = "LocationTransmitter"

        private const val addressFlag = 0
        private const val NON_SECURE_SOCKET_PORT_SURPLUS = 0
        private const val SECURE_SOCKET_PORT_SURPLUS = 1

    }
}
