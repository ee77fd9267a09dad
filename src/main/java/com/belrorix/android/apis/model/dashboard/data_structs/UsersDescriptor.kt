/*
 * Maps a user entry to and from JSON. fromJson fills the fields from a JsonParser, using -1 for a
 * missing id and -1000.0 for missing coordinates, while toJson builds a JSONObject directly
 * instead of going through a builder.
 */
package com.belrorix.android.apis.model.dashboard.data_structs

import json.JsonParser
import json.JsonSerializable
import org.json.JSONException
import org.json.JSONObject

class UsersDescriptor : JsonSerializable {
    private var userName: String? = null
    private var iconUrl: String? = null
    private var userId: Long = 0
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()

    fun getUserName(): String? {
        return userName
    }

    fun getIconUrl(): String? {
        return iconUrl
    }

    fun getUserId(): Long {
        return userId
    }

    fun getLatitude(): Double {
        return latitude
    }

    fun getLongitude(): Double {
        return longitude
    }

    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            // JSONObject.put removes the key when the value is null, so a null name or URL leaves
            // that key out rather than writing a JSON null.
            jsonObject.put("UserName", userName)
            jsonObject.put("IconURL", iconUrl)
            jsonObject.put("UserId", userId)
            // put throws JSONException for NaN or infinite doubles, which would skip Longitude;
            // the -1000.0 default is finite and passes.
            jsonObject.put("Latitude", latitude)
            jsonObject.put("Longitude", longitude)
        } catch (e: JSONException) {
            // keep whatever fields were written before the failure
        }

        return jsonObject
    }

    override fun fromJson(jsonParser: JsonParser): UsersDescriptor {
        userName = jsonParser.optString("UserName", "")
        iconUrl = jsonParser.optString("IconURL", "")
        userId = jsonParser.getLong("UserId", -1)
        latitude = jsonParser.getDouble("Latitude", -1000.0)
        longitude = jsonParser.getDouble("Longitude", -1000.0)
        return this
    }
}
