package json

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fluent builder object for creating JSON objects
 * @param pairs initial key value pairs to populate the object
 */
class JsonObjectBuilder(vararg pairs: Pair<String, Any?>) {
    private var json = JSONObject()
    /**
     * The default -1 is a Long, so only a Long -1 becomes null in putNumber. An Int -1 is not
     * equal to it and is kept.
     */
    private var nullSentinel: Long? = -1

    init {
        putAll(*pairs)
    }

    /**
     * @param key corresponding key
     * @param value the number to add
     */
    fun putNumber(key: String, value: Number): JsonObjectBuilder {
        try {
            val toPut = if (value == nullSentinel) null else value
            // Number types other than the four listed, such as Short or BigDecimal, are stored as
            // null.
            when (toPut) {
                is Int -> json.put(key, toPut)
                is Long -> json.put(key, toPut)
                is Float -> json.put(key, toPut)
                is Double -> json.put(key, toPut)
                else -> json.put(key, null)
            }
        } catch (_: JSONException) {
        }
        return this
    }

    fun putString(key: String, s: String?, skipNull: Boolean = false): JsonObjectBuilder {
        // With skipNull false, a null string is passed to put. With org.json's JSONObject, that
        // removes any existing value for the key.
        if (skipNull && s == null) return this
        try {
            json.put(key, s)
        } catch (_: JSONException) {
        }
        return this
    }

    /**
     * Puts the string only when it is not null.
     */
    fun putStringOptional(key: String, s: String?): JsonObjectBuilder = putString(key, s, skipNull = true)

    fun putMap(key: String, values: Map<String, String>): JsonObjectBuilder {
        try {
            json.put(key, JSONObject(values))
        } catch (_: JSONException) {
        }
        return this
    }

    fun putObject(key: String, obj: JSONObject?): JsonObjectBuilder {
        try {
            json.put(key, obj)
        } catch (_: JSONException) {
        }
        return this
    }

    fun putBuilder(key: String, builder: JsonObjectBuilder?): JsonObjectBuilder {
        try {
            // A null builder passes null to put, which removes the key.
            json.put(key, builder?.json)
        } catch (_: JSONException) {
        }
        return this
    }

    fun putBoolean(key: String, value: Boolean): JsonObjectBuilder {
        try {
            json.put(key, value)
        } catch (_: JSONException) {
        }
        return this
    }

    /**
     * @param key key to be used
     * @param items items; [JsonSerializable] and [JsonObjectBuilder] values are converted, all other values are just added.
     */
    fun <T> putArray(key: String, vararg items: T?): JsonObjectBuilder {
        val array = JSONArray()
        for (item in items) {
            addToArray(array, item)
        }
        json.put(key, array)
        return this
    }

    /**
     * @param pairs key - value pairs to add
     */
    fun putAll(vararg pairs: Pair<String, Any?>) {
        for ((key, value) in pairs) {
            // Boolean is matched before Number, and Iterable before Array. Any other type,
            // including null, maps and JsonSerializable, is stored as null.
            when (value) {
                is Boolean -> this.putBoolean(key, value)
                is Number -> this.putNumber(key, value)
                is String -> this.putString(key, value)
                is JsonObjectBuilder -> this.putBuilder(key, value)
                is Iterable<*> -> this.putList(key, value)
                is Array<*> -> putArray(key, *value)
                is JSONObject -> putObject(key, value)
                is JSONArray -> putJsonArray(key, value)
                else -> json.put(key, null)
            }
        }
    }

    /**
     * @param key key to be used
     * @param iterable items that are numbers, strings, [JsonObjectBuilder] or [JsonSerializable]; all other values are skipped.
     */
    fun putList(key: String, iterable: Iterable<*>?): JsonObjectBuilder {
        // A null iterable stores an empty array. Booleans and nulls inside it are dropped.
        val array = iterable?.let { col ->
            JSONArray().also { array ->
                col.forEach {
                    when (it) {
                        is Number -> array.put(it)
                        is String -> array.put(it)
                        is JsonObjectBuilder -> array.put(it.json)
                        is JsonSerializable -> array.put(it.toJson())
                    }
                }
            }
        } ?: JSONArray()
        json.put(key, array)
        return this
    }

    fun putBuilders(key: String, vararg builders: JsonObjectBuilder?): JsonObjectBuilder {
        try {
            val array = JSONArray()
            // Null builders keep their slot as a null element.
            builders.forEach { array.put(it?.json) }
            json.put(key, array)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return this
    }

    fun putSerializables(
        key: String,
        serializables: Array<out JsonSerializable?>?
    ): JsonObjectBuilder {
        val array = JSONArray()
        try {
            // A null array stores an empty array, and null elements keep their slot.
            serializables?.forEach { obj: JsonSerializable? ->
                array.put(
                    obj?.toJson()
                )
            }
            json.put(key, array)
        } catch (_: Exception) {
        }
        return this
    }

    fun putJsonArray(key: String, array: JSONArray?): JsonObjectBuilder {
        try {
            json.put(key, array)
        } catch (_: Exception) {
        }
        return this
    }

    /**
     * @param pathToSection make and return object at path
     */
    fun section(vararg pathToSection: String): JsonObjectBuilder {
        // Walks the path, creating objects as needed. A non-object value at any step is replaced
        // with a new empty object.
        var cursor = json
        for (it in pathToSection) {
            val temp = if (cursor.has(it) && cursor.opt(it) is JSONObject) {
                cursor.optJSONObject(it)!!
            } else JSONObject()
            if (cursor.opt(it) !is JSONObject) {
                try {
                    cursor.put(it, temp)
                } catch (_: JSONException) {
                }
            }
            cursor = temp
        }
        // The returned builder shares the nested object, so writes through it land in this
        // builder's JSON. With an empty path it wraps the root object itself.
        return JsonObjectBuilder()
            .setJson(cursor)
    }

    /**
     * sets an existing json object on this builder.
     */
    fun setJson(obj: JSONObject?): JsonObjectBuilder {
        // Null replaces the content with a fresh empty object that is not linked to anything else.
        this.json = obj ?: JSONObject()
        return this
    }

    /**
     *  returns the json object
     */
    fun getJson(): JSONObject {
        return json
    }

    fun setNullSentinel(sentinel: Long?): JsonObjectBuilder {
        // A null sentinel never equals a non-null number, so putNumber then nulls no values.
        nullSentinel = sentinel
        return this
    }

    /**
     * adds an item to the array cover the following cases:
     * JsonSerializable:
     *  it will use toJson method on object when adding
     * String:
     *  will add as string
     * Long, Int, Boolean, Float, Double:
     *  will add as primitives
     * JsonObjectBuilder:
     *  will get internal json object and add it.
     * Anything else is added as it is.
     **/
    private fun <T> addToArray(array: JSONArray, item: T?) {
        // JsonSerializable is checked first, so its toJson output wins over any other match.
        when (item) {
            is JsonSerializable -> {
                array.put(item.toJson())
            }
            is String, is Long, is Int, is Boolean, is Float, is Double -> {
                array.put(item)
            }
            is JsonObjectBuilder -> {
                array.put(item.json)
            }
            else -> {
                try {
                    array.put(item)
                } catch (_: Exception) {
                }
            }
        }
    }

    override fun toString(): String {
        return json.toString()
    }
}
