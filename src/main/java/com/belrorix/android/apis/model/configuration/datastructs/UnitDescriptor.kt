/*
 * Describes a unit using Gson field names. Equality and hashing use only unitId, so two
 * descriptors with the same id match in sets and maps even if their names, icons or isFull flags
 * differ.
 */
package com.belrorix.android.apis.model.configuration.datastructs

import com.google.gson.annotations.SerializedName

class UnitDescriptor(

    @SerializedName("UnitID")
    val unitId: Long = -1,

    @SerializedName("UnitUserID")
    val unitUserId: Long = -1,

    @SerializedName("UnitName")
    val unitName: String? = null,

    @SerializedName("IconUrl")
    val iconUrl: String? = null,

    @SerializedName("IsFull")
    val isFull: Boolean = false
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnitDescriptor) return false
        return unitId == other.unitId
    }

    override fun hashCode(): Int {
        // Truncating the id to Int still keeps hashing consistent with equals, since equal ids
        // always give equal hashes.
        return unitId.toInt()
    }


}
