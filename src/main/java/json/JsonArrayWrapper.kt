/*
 * Wraps a JSONArray that is never null and reads its elements by index, returning a fallback where
 * org.json would throw. The string constructor parses the text first, and null text or a parse
 * failure gives an empty array. The typed getters catch JSONException and return the caller's
 * default. getObjectAt and getWrapperAt use an empty JSONObject for a missing or non-object
 * element, and getObjects builds each JsonSerializable from the element at that index through
 * getWrapperAt.
 */
package json

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonArrayWrapper(inJsonArray: JSONArray?) {
    constructor(inJsonArray: String?) : this(parseJsonArray(inJsonArray))

    val array = inJsonArray ?: JSONArray()

    private fun stringAt(i: Int) = array.opt(i).toString()

    /**
     * actualType needs a public no-argument constructor. An element whose creation, fromJson or
     * cast fails is logged and skipped, and a null result is dropped, so the list can be shorter
     * than length().
     */
    fun <T : JsonSerializable> getObjects(actualType: Class<T>): ArrayList<T> {
        val objects = ArrayList<T>()
        for (i in 0 until array.length()) {
            try {
                (actualType
                        .cast(
                            actualType
                                .newInstance()
                                .fromJson((getWrapperAt(i)))
                        ))?.let { objects += it }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return objects
    }

    fun getDoubleOr(i: Int, defVal: Double): Double = try {
        array.getDouble(i)
    } catch (e: JSONException) {
        defVal
    }

    fun getIntOr(i: Int, defVal: Int): Int = try {
        array.getInt(i)
    } catch (e: JSONException) {
        defVal
    }

    fun getObjectAt(i: Int): JSONObject = array.optJSONObject(i) ?: JSONObject()

    fun getWrapperAt(i: Int): JsonParser = getObjectAt(i)
        .let { JsonParser(it) }

    fun getLongOr(i: Int, defVal: Long): Long = try {
        array.getLong(i)
    } catch (e: JSONException) {
        defVal
    }

    fun getStringOr(i: Int, defVal: String) = try {
        array.getString(i)
    } catch (e: JSONException) {
        defVal
    }

    fun length(): Int = array.length()

    /**
     * Unlike JSONArray.toString, strings are not quoted here, so an array holding "a" and 1 prints
     * as [a, 1].
     */
    override fun toString(): String {
        return (0 until array.length())
            .joinToString(
                prefix = "[",
                postfix = "]",
                separator = ", "
            ) { stringAt(it) }
    }

    companion object {
        private fun parseJsonArray(inJsonArray: String?) = try {
            JSONArray(inJsonArray ?: "[]")
        } catch (_: Exception) {
            JSONArray()
        }
    }

}
