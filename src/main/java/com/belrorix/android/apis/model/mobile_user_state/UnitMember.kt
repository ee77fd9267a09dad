package com.belrorix.android.apis.model.mobile_user_state

import com.google.gson.annotations.SerializedName

/**
 * Stores the required and maximum manpower for one category (role, group or equipment) in a unit type
 */
data class UnitMember(
    @SerializedName(value = "ObjectType")
    val objectTypeForServer: Int,
    @SerializedName(value = "IconUrl")
    val iconUrl: String,
    @SerializedName(value = "ObjectId")
    val objectId: Int,
    @SerializedName(value = "ObjectName")
    val objectName: String,
    @SerializedName(value = "Minimum")
    val minimum: Int,
    @SerializedName(value = "Maximum")
    val maximum: Int
){
    /**
     * Compare by id, not ordinal: ROLE has id 1 but ordinal 0, and objectTypeForServer is a plain
     * Int.
     */
    enum class ObjectType(val id:Int)
    {
        ROLE(1),
        GROUP(2),
        EQUIPMENT(3)
    }
}
