/*
 * An item's type string and id read from JSON; assignId is set afterwards and is excluded from
 * equality.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class Clazz(
    @SerializedName("ItemType")
    val itemType: String,
    @SerializedName("id")
    val id: Long
) {
    var assignId: String? = null
}
