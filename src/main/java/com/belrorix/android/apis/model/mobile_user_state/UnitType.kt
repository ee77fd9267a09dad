/*
 * Gson fills a unit type's icon and capacity limits from the JSON keys named in SerializedName, so
 * renaming a Kotlin property leaves parsing intact.
 */
package com.belrorix.android.apis.model.mobile_user_state

import com.google.gson.annotations.SerializedName

data class UnitType(
    @SerializedName(value = "UnitTypeIconUrl")
    val iconUrl: String,

    /** Maximum capacity for each type */
    @SerializedName(value = "MaxCapacity")
    val capacity: Int,

    @SerializedName(value = "MembersAccumulateMinCapacity")
    val overallMinCapacity: Int,

    @SerializedName(value = "MembersAccumulateMaxCapacity")
    val overallMaxCapacity: Int
)
