/*
 * Wraps one org.json object and reads typed values from it, falling back to a default, an empty
 * string or an empty container instead of throwing. Null, empty or malformed input becomes an
 * empty object, so the wrapped object is never null. Nested reads wrap the child in a new
 * JsonParser or JsonArrayWrapper, so traversal chains need no null checks.
 */
package json

import com.belrorix.android.apis.utils.threading.ThresholdStopwatch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * json parser's purpose is to pump and extract information from a consumer friendly container (JSONObject or string describing it)
 */
class JsonParser {
    private val jsonObject: JSONObject

    @JvmOverloads
    constructor(fromString: String? = null) {
        val stopwatch = ThresholdStopwatch()
        // A parse failure cannot be told apart from an empty document here; isEmpty() is true for
        // both.
        this.jsonObject = if (fromString.isNullOrEmpty()) {
            JSONObject()
        } else {
            try {
                JSONObject(fromString)
            } catch (e: JSONException) {
                JSONObject()
            }
        }
        stopwatch.printIfOver(100, "JsonParser takes long")
    }

    constructor(jsonObject: JSONObject?) {
        // The object is stored as given, not copied, so the caller's later changes show through.
        this.jsonObject = jsonObject ?: JSONObject()
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        return try {
            jsonObject.optBoolean(key, default)
        } catch (e: JSONException) {
            default
        }
    }

    fun getDouble(key: String, default: Double): Double {
        return try {
            jsonObject.optDouble(key, default)
        } catch (e: JSONException) {
            default
        }
    }

    fun getJsonObject(): JSONObject {
        return jsonObject
    }

    /**
     * Can be invoked as: hasKey(key), or as hasKey(key, rejectJsonObjectNull).
     * Unless rejectJsonObjectNull is false, a value of JSONObject.NULL counts as missing.
     */
    fun hasKey(address: String, rejectJsonObjectNull: Boolean = true): Boolean {
        // isNull is also true for an absent key; for {"a":null}, hasKey("a") is false and
        // hasKey("a", false) is true.
        return jsonObject.has(address) && (!rejectJsonObjectNull || !jsonObject.isNull(address))
    }

    fun isEmpty() = jsonObject.length() <= 0

    /**
     * returns a JSONObject object extracted from jsonObject, or null when there is none
     */
    fun getObject(key: String): JSONObject? {
        return jsonObject.optJSONObject(key)
    }

    /**
     * returns a JSONArray object as a JSONArray object
     */
    fun getJsonArray(key: String): JSONArray {
        val lArray: JSONArray
        try {
            // A missing key and a non-array value both map to a new empty array.
            lArray = jsonObject.optJSONArray(key) ?: JSONArray()
        } catch (e: JSONException) {
            return JSONArray()
        }
        return lArray
    }

    fun getArrayParser(key: String): JsonArrayWrapper {
        return JsonArrayWrapper(inJsonArray = getJsonArray(key))
    }

    fun getParser(key: String): JsonParser {
        return JsonParser(jsonObject = getObject(key) ?: JSONObject())
    }

    fun getKeys(): List<String> {
        val keys = mutableListOf<String>()
        for (key in jsonObject.keys()) {
            keys.add(key)
        }
        return keys
    }

    fun getLong(key: String, default: Long): Long {
        return try {
            jsonObject.optLong(key, default)
        } catch (e: JSONException) {
            default
        }
    }

    fun getInt(key: String, default: Int): Int {
        return try {
            jsonObject.optInt(key, default)
        } catch (e: JSONException) {
            default
        }
    }

    fun <T> getList(key: String, containedPrimitive: Class<T>): ArrayList<T> {
        val lList = ArrayList<T>()
        try {
            // This throws when the key is missing or not an array, which leaves the list empty.
            val lArray = jsonObject.getJSONArray(key)
            for (i in 0 until lArray.length()) {
                // The first element of another type throws and ends the loop: for ["a", 1, "b"]
                // with String.class, the result is ["a"].
                containedPrimitive.cast(lArray[i])?.let { lList.add(it) }
            }
        } catch (e: Exception) {
        }
        return lList
    }

    /**
     * Missing or NULL values give an empty string, never null.
     */
    fun getString(key: String): String {
        return getStringOrDefault(key, "")
    }

    fun getStringOrDefault(key: String, default: String): String {
        return optString(key, default) ?: default
    }

    /**
     * Can be invoked as: optString(key) (will return null on failure)
     * or using optString(key, default)
     */
    fun optString(key: String, default: String? = null): String? {
        // An absent key and an explicit NULL both give the default; other values are turned into
        // strings, so {"n":5} yields "5".
        val value = if (jsonObject.isNull(key)) {
            null
        } else {
            jsonObject.optString(key)
        }
        return value ?: default
    }

    override fun toString(): String {
        return "JsonParser{" + "jsonToParse=" + jsonObject + '}'
    }
}
