/*
 * Contract for types that convert to a JSONObject and back through a JsonParser.
 */
package json

import org.json.JSONObject

interface JsonSerializable {
    fun toJson(): JSONObject
    fun fromJson(parser: JsonParser): JsonSerializable
}
