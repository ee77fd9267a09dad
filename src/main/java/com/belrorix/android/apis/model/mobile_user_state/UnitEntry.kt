/*
 * Gson-mapped unit summary that may carry a minified type, a full type or neither. Its computed
 * properties prefer the minified one.
 */
package com.belrorix.android.apis.model.mobile_user_state

import com.google.gson.annotations.SerializedName

data class UnitEntry(
    @SerializedName("UnitID")
    val unitId: Long = 0L,
    @SerializedName("UnitUserID")
    val unitUserId: Long,
    @SerializedName("UnitName")
    val name: String,
    @SerializedName("MinifiedType")
    val type: UnitType?,
    @SerializedName("UnitType")
    val unitType: FullUnitType?,
    @SerializedName("UnitActiveUsersCount")
    val activeUsersCount: Int,
    @SerializedName("IsFull")
    val isFull: Boolean = false,
    @SerializedName("IsEnabled")
    val isEnabled: Boolean,
) {
    /**
     * Falls back from the minified value to the sum of the full type's member minimums, then to 0.
     * For example, a null minified type with minimums 1 and 2 gives 3.
     */
    val overallMinCapacity: Int
        get() = type?.overallMinCapacity ?: unitType?.unitTypeMembers?.sumOf { it.minimum } ?: 0

    /**
     * Uses the same fallback chain over member maximums.
     */
    val overallMaxCapacity: Int
        get() = type?.overallMaxCapacity ?: unitType?.unitTypeMembers?.sumOf { it.maximum } ?: 0

    /**
     * Null when both types are absent.
     */
    val iconUrl: String?
        get() = type?.iconUrl ?: unitType?.iconUrl
}
