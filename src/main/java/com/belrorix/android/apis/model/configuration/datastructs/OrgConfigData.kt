/*
 * Holds organization configuration entries keyed by configuration id, built from a JSON array and
 * written back as one. Each Item keeps its raw string value: the get operator returns that string
 * unchanged, while flagCheck reads it as a boolean. add can insert or replace entries after
 * construction, and toJson writes every stored item.
 */
package com.belrorix.android.apis.model.configuration.datastructs

import androidx.annotation.Keep
import json.JsonObjectBuilder
import json.JsonUtils
import org.json.JSONArray
import org.json.JSONObject

class OrgConfigData(jsonArray: JSONArray? = null) {

    class Item(private val organizationId: Int, val configurationId: Int, val configurationValue: String) {


        constructor(jsonObject: JSONObject) : this(
                jsonObject.optInt("OrganizationId", -1),
                jsonObject.optInt("ConfigurationId", -1),
                jsonObject.optString("ConfigurationValue", "") ?: ""
        )

        fun toJson(): JSONObject = JsonObjectBuilder(
                "OrganizationId" to organizationId,
                "ConfigurationId" to configurationId,
                "ConfigurationValue" to configurationValue
        ).getJson()

        override fun toString(): String {
            return "{ ConfigurationId: $configurationId, ConfigurationValue: $configurationValue }"
        }

    }

    /**
     * Keyed by configurationId, so a repeated id keeps the last item and entries missing the id
     * share the key -1. A null array or a null result from mapObjects gives an empty map.
     */
    private val items = jsonArray?.let {
        JsonUtils.mapObjects(jsonArray) {
            Item(it).let { item -> item.configurationId to item }
        }?.toMap()?.toMutableMap() ?: mutableMapOf()
    } ?: mutableMapOf()


    companion object {
        private val valuesThatMeanTrue = setOf<String?>("1", "true", "yes")
    }

    @Keep fun add(configId: Int, item: Item) { items[configId] = item }

    /**
     * The match ignores case: "TRUE" or "Yes" give true, and any other stored value such as "0"
     * gives false. defaultVal is used only when the id has no entry.
     */
    @JvmOverloads
    fun flagCheck (id: Int, defaultVal: Boolean = false) = items[id]?.configurationValue?.lowercase()?.let { valuesThatMeanTrue.contains(it) } ?: defaultVal

    operator fun get (id: Int) = items[id]?.configurationValue

    fun isValid() = items.isNotEmpty()


    @Synchronized fun toJson() = JSONArray().apply {
        items.values.forEach {
            put(it.toJson())
        }
    }

}
