/*
 * Builds a list by calling mapObject with the array and each index from zero up to its length, in
 * order.
 */
package json

import org.json.JSONArray

object JsonArrayMapper {
    fun <T> mapArray(objects: JSONArray, mapObject: (JSONArray, Int) -> T): List<T> {
        val mappedResults: MutableList<T> = mutableListOf()
        for (i in 0 until objects.length()) {
            mappedResults += mapObject(objects, i)
        }
        return mappedResults
    }
}
