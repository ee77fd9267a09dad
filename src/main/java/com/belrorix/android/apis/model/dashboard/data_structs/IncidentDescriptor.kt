/*
 * Holds one incident entry as a JSON-mapped record. fromJson fills every field from a JsonParser
 * and returns the same instance, and toJson writes the fields back under the same keys, so a
 * parsed object round-trips. Nothing else sets the fields, so a new instance reads as null strings
 * and zeros until fromJson runs.
 */
package com.belrorix.android.apis.model.dashboard.data_structs

import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

class IncidentDescriptor : JsonSerializable {
    private var incidentKindUrl: String? = null
    private var incidentKindName: String? = null
    private var street: String? = null
    private var incidentId: Long = 0
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()

    fun getIncidentKindUrl(): String? {
        return incidentKindUrl
    }

    fun getIncidentKindName(): String? {
        return incidentKindName
    }

    fun getStreet(): String? {
        return street
    }

    fun getIncidentId(): Long {
        return incidentId
    }

    fun getLatitude(): Double {
        return latitude
    }

    fun getLongitude(): Double {
        return longitude
    }

    override fun toJson(): JSONObject {
        return JsonObjectBuilder()
                .putStringOptional("IncidentKindName", incidentKindName)
                .putStringOptional("IncidentKindIconUrl", incidentKindUrl)
                .putStringOptional("Street", street)
                .putNumber("IncidentID", incidentId)
                .putNumber("Latitude", latitude)
                .putNumber("Longitude", longitude)
                .getJson()
    }

    override fun fromJson(jsonParser: JsonParser): JsonSerializable {
        incidentKindName = jsonParser.optString("IncidentKindName", "")
        incidentKindUrl = jsonParser.optString("IncidentKindIconUrl", "")
        street = jsonParser.optString("Street", "")
        // Missing values fall back to markers outside the normal range: -1 for the id, and -1000.0
        // for each coordinate, which is beyond any latitude (±90) or longitude (±180).
        incidentId = jsonParser.getLong("IncidentID", -1)
        latitude = jsonParser.getDouble("Latitude", -1000.0)
        longitude = jsonParser.getDouble("Longitude", -1000.0)
        return this
    }


}
