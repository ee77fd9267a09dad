/*
 * Reads the integer at error.code from a JSON response text; returns -1 when the text is empty,
 * when error is missing, null or not an object, or when code is missing, null or not an Int.
 */
package app.chat

import org.json.JSONObject

internal object JsonErrorParser {

    @JvmStatic
    fun getErrorCode(response: String): Int {
        return parseErrorObject(response)?.takeIf {
            it.has("code") && !it.isNull("code") && it["code"] is Int
        }?.getInt("code") ?: -1
    }

    private fun parseErrorObject(response: String): JSONObject? {
        if (response.isNotEmpty()) {
            val rootObject = JSONObject(response)
            if (rootObject.has("error") && !rootObject.isNull("error") && rootObject["error"] is JSONObject) {
                return rootObject.getJSONObject("error")
            }
        }
        return null
    }
}
