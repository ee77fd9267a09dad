/*
 * Stores configuration key/value pairs read from a JSON array. Values can be looked up by raw
 * string or by the Keys enum. Each Item reads and writes its Key and Value fields, and the
 * container indexes the items by key. Loading and exporting are synchronized on the instance,
 * while lookups read the map directly.
 */
package com.belrorix.android.apis.model.configuration.datastructs

import app.http.headers.isNotNullOrEmpty
import com.google.gson.annotations.SerializedName
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

class GeneralData {
    /**
     * Each constant's value is the exact key string that is looked up in the loaded data.
     */
    enum class Keys(val value: String) {
        TCP_URL("TcpUrl"), LIVE_CHAT_URL("LiveChatUrl"), VOICE_LAYER_URL("VoiceLayerURL"), VOICE_LAYER_APP_ID(
            "VoiceLayerAppId"
        ),
        VOICE_LAYER_MOBILE_KEY("VoiceLayerMobileKey"),
        VOICE_LAYER_MOBILE_SECRET("VoiceLayerMobileSecret"), GOOGLE_MAPS_MOBILE_KEY("GmapMobileKey"),
        VOICE_LAYER_FIREBASE_APP_ID("VoiceLayerFirebaseAppId"), VOICE_LAYER_FIREBASE_API_KEY("VoiceLayerFirebaseApiKey"),
        VOICE_LAYER_FIREBASE_PROJECT_ID("VoiceLayerFirebaseProjectId");
    }

    class Item {
        @SerializedName("Key")
        var key = ""

        @SerializedName("Value")
        var value = ""

        fun fromJson(jsonObject: JSONObject): Item {
            JsonParser(jsonObject).also { jsonParser ->
                key = jsonParser.getStringOrDefault("Key", "")
                value = jsonParser.getStringOrDefault("Value", "")
            }
            return this
        }

        fun toJson(): JSONObject {
            return JsonObjectBuilder().putString("Key", key).putString("Value", value).getJson()
        }

        override fun toString(): String {
            return "$key = $value"
        }
    }

    private val items: HashMap<String, Item> = HashMap()

    @Synchronized
    fun fromJson(jsonArray: JSONArray?): GeneralData {
        if (jsonArray == null) return this
        items.clear()
        // Each object becomes a pair of its Key and the item. With putAll, a repeated key keeps
        // the last item in the array.
        items.putAll(JsonUtils.mapObjects(jsonArray) { Item().fromJson(it).run { key to this } })

        return this
    }

    operator fun get(key: Keys): String? {
        return get(key.value)
    }

    operator fun get(key: String): String? {
        return items[key]?.value
    }

    /**
     * Valid when either the TCP URL or the live chat URL is present and non-empty. No other keys
     * are checked.
     */
    val isValid: Boolean
        get() = this[Keys.TCP_URL].isNotNullOrEmpty() || this[Keys.LIVE_CHAT_URL].isNotNullOrEmpty()

    @Synchronized
    fun toJson(): JSONArray {
        // Folds every item into one accumulating JSONArray, which works because put returns that
        // same array. The order follows HashMap iteration.
        return items.values.asIterable().fold(JSONArray()) { jsonObject, item ->
            jsonObject.put(item.toJson())
        }
    }
}
