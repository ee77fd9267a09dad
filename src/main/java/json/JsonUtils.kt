/*
 * Deep-merges one JSONObject into another and maps the object elements of a JSONArray.
 */
package json

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonUtils {
    /**
     * Changes target in place and returns it. Two nested objects under the same key are merged
     * recursively, and any other source value is put over the target's. For example, target
     * {a:{x:1,y:2}} merged with {a:{y:3}} becomes {a:{x:1,y:3}}.
     */
    fun mergeInto(target: JSONObject, sourceJson: JSONObject): JSONObject {
        sourceJson.keys().forEach { key: String ->
            val sourceJsonVal = sourceJson.opt(key)
            val targetVal = target.opt(key)

            if (targetVal == null) {
                try {
                    target.put(key, sourceJsonVal)
                } catch (_: JSONException) {
                }
            } else if (sourceJsonVal is JSONObject && targetVal is JSONObject) {
                mergeInto(targetVal, sourceJsonVal)
            } else {
                try {
                    target.put(key, sourceJsonVal)
                } catch (_: JSONException) {
                }
            }
        }
        return target
    }

    /**
     * Elements that are not JSON objects are dropped before transform runs, so the result can be
     * shorter than the array.
     */
    fun <T> mapObjects(json: JSONArray, transform: (json: JSONObject) -> T): List<T> {
        val mappedObjects = mutableListOf<JSONObject>()
        for (i in 0 until json.length()) {
            val obj: JSONObject? = json.optJSONObject(i)
            if (obj != null) {
                mappedObjects += obj
            }
        }
        return mappedObjects.map { transform(it) }
    }
}
