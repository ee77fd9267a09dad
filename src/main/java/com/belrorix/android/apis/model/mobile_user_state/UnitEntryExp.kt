/*
 * Gson-mapped expanded unit record with a required type and the list of active users alongside
 * their count.
 */
package com.belrorix.android.apis.model.mobile_user_state

import com.google.gson.annotations.SerializedName

/**
 * Its type feeds the getSkillIds and getSkillMax extensions.
 */
data class UnitEntryExp(
    @SerializedName("UnitID")
    val unitId: Long,
    @SerializedName("UnitName")
    val name: String,
    @SerializedName("UnitType")
    val type: UnitTypeExp,
    @SerializedName("UnitActiveUsersCount")
    val activeUsersCount: Int,
    @SerializedName("UnitActiveUsers")
    val activeUsers: List<UnitActiveUser>,
    @SerializedName("UnitUserID")
    val unitUserId: Long,
    @SerializedName("IsFull")
    val isFull: Boolean = false,
    @SerializedName("IsEnabled")
    val isEnabled: Boolean,
)
