/*
 * Holds a table of code entries read from a JSON array, keyed by each entry's CodeId, and writes
 * them back out as a JSON array. Each Item reads its fields from one JSON object, using defaults
 * for missing keys, and writes the same keys back. fromJson and toJson are synchronized on the
 * instance, so a reload and an export do not interleave. getAll and isValid read the map without
 * that lock.
 */
package com.belrorix.android.apis.model.configuration.datastructs

import android.annotation.SuppressLint
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

class CodeTableData {
    class Item(jsonObject: JSONObject) {
        private var organizationId: Int = -1
        var codeId: Int = -1
        var codeTableId: Int = -1
        private var codeTableDataId: String = ""
        private var delateId: Int = -1
        private var businessRule1: String = ""
        private var businessRule2: String = ""
        private var audioUrl: String = ""
        var iconUrl: String = ""
        var description: String = ""

        init {
            // Each field is given a default, -1 for ids and an empty string for text, for when the
            // object lacks that key.
            JsonParser(jsonObject).also { jsonParser ->
                organizationId = jsonParser.getInt("OrganizationId", -1)
                codeId = jsonParser.getInt("CodeId", -1)
                codeTableId = jsonParser.getInt("CodeTableId", -1)
                // optString can yield null here, so the elvis operator keeps the field non-null.
                codeTableDataId = jsonParser.optString("CodeTableDataId", "") ?: ""
                delateId = jsonParser.getInt("DelateId", -1)
                businessRule1 = jsonParser.getStringOrDefault("BusinessRule1", "")
                businessRule2 = jsonParser.getStringOrDefault("BusinessRule2", "")
                audioUrl = jsonParser.getStringOrDefault("AudioUrl", "")
                iconUrl = jsonParser.getStringOrDefault("IconUrl", "")
                description = jsonParser.getStringOrDefault("Description", "")
            }
        }

        fun toJson(): JSONObject {
            return JsonObjectBuilder().putNumber("OrganizationId", organizationId)
                .putNumber("CodeId", codeId).putNumber("CodeTableId", codeTableId)
                .putString("CodeTableDataId", codeTableDataId).putNumber("DelateId", delateId)
                .putString("BusinessRule1", businessRule1).putString("BusinessRule2", businessRule2)
                .putString("AudioUrl", audioUrl).putString("IconUrl", iconUrl)
                .putString("Description", description).getJson()
        }
    }

    @SuppressLint("UseSparseArrays")
    private val items: HashMap<Long, Item> = HashMap()

    fun getAll(): Collection<Item> {
        return items.values
    }

    /**
     * True once at least one entry has been loaded.
     */
    val isValid: Boolean
        get() = items.isNotEmpty()

    @Synchronized
    fun fromJson(jsonArray: JSONArray?): CodeTableData {
        // A null array keeps the current entries and returns this, so calls can still be chained.
        if (jsonArray == null) return this
        items.clear()
        for (item in JsonUtils.mapObjects(jsonArray) { Item(it) }) {
            // A repeated CodeId overwrites the earlier entry, so the last one in the array wins.
            // Entries without CodeId all share the key -1.
            items[item.codeId.toLong()] = item
        }
        return this
    }

    @Synchronized
    fun toJson(): JSONArray {
        val jsonArray = JSONArray()
        // The output follows HashMap iteration order, not the order of the original array.
        items.values.forEach { item -> jsonArray.put(item.toJson()) }
        return jsonArray
    }
}
