/*
 * Maps a point-of-interest record to and from JSON. fromJson overwrites all nine fields from a
 * JsonParser and returns this, and toJson emits them under the same keys, including the lowercase
 * "id". Fields change only through fromJson, and callers read the parsed values through the
 * getters.
 */
package com.belrorix.android.apis.model.dashboard.data_structs

import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

class PoiDescriptor : JsonSerializable {
    private var poiName: String? = null
    private var poiComments: String? = null
    private var tags: String? = null
    private var notes: String? = null
    private var iconUrl: String? = null
    private var id: Long = 0
    private var longitude: Double = 0.toDouble()
    private var latitude: Double = 0.toDouble()
    private var iconCodeId: Long = 0

    override fun toJson(): JSONObject {
        return JsonObjectBuilder()
                .putNumber("id", id)
                .putStringOptional("POIName", poiName)
                .putStringOptional("POIComments", poiComments)
                .putNumber("Longitude", longitude)
                .putNumber("Latitude", latitude)
                .putStringOptional("Tags", tags)
                .putNumber("IconCodeId", iconCodeId)
                .putStringOptional("IconURL", iconUrl)
                .putStringOptional("Notes", notes)
                .getJson()
    }

    override fun fromJson(jsonParser: JsonParser): PoiDescriptor {
        // An absent id or icon code reads as -1, which a caller can tell apart from the initial 0
        // of an instance that fromJson has never filled.
        id = jsonParser.getLong("id", -1)
        // After parsing, absent strings become empty strings, while an instance that has never
        // been parsed returns null from these getters.
        poiName = jsonParser.optString("POIName", "")
        poiComments = jsonParser.optString("POIComments", "")
        // Missing coordinates become NaN rather than a numeric sentinel, so checks must use
        // isNaN(); a comparison such as latitude == Double.NaN is always false.
        longitude = jsonParser.getDouble("Longitude", java.lang.Double.NaN)
        latitude = jsonParser.getDouble("Latitude", java.lang.Double.NaN)
        tags = jsonParser.optString("Tags", "")
        iconCodeId = jsonParser.getLong("IconCodeId", -1)
        iconUrl = jsonParser.optString("IconURL", "")
        notes = jsonParser.optString("Notes", "")

        return this
    }

    fun getPoiName(): String? {
        return poiName
    }

    fun getIconCodeId(): Long {
        return iconCodeId
    }

    fun getIconUrl(): String? {
        return iconUrl
    }

    fun getPoiComments(): String? {
        return poiComments
    }

    fun getTags(): String? {
        return tags
    }

    fun getNotes(): String? {
        return notes
    }

    fun getId(): Long {
        return id
    }

    fun getLongitude(): Double {
        return longitude
    }

    fun getLatitude(): Double {
        return latitude
    }
}
