/*
 * Gson model of a map record, where each property takes the JSON key of the same name. Every
 * property has a default, so a missing key leaves its property null. floor and building are read
 * as integers, and mapData is held as a plain string.
 */
package com.pelberen.sdk.models

import com.google.gson.annotations.SerializedName

data class MapJson(
    @SerializedName(value = "organizationId")
    val organizationId: String? = null,
    @SerializedName(value = "mapData")
    val mapData: String? = null,
    @SerializedName(value = "autoDisplayName")
    val autoDisplayName: String? = null,
    @SerializedName(value = "mapId")
    val mapId: String? = null,
    @SerializedName(value = "id")
    val id: String? = null,
    @SerializedName(value = "title")
    val title: String? = null,
    @SerializedName(value = "floor")
    val floor: Int? = null,
    @SerializedName(value = "type")
    val type: String? = null,
    @SerializedName(value = "building")
    val building: Int? = null
)
