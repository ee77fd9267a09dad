/*
 * Gson-mapped user who is currently active in a unit, with titles, departments and equipment.
 */
package com.belrorix.android.apis.model.mobile_user_state

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and Gson keeps these
 * defaults for fields the JSON omits.
 */
data class UnitActiveUser(
    @SerializedName("UserId")
    val userId: Long = -1,
    @SerializedName("IsTeamLeader")
    val isTeamLeader: Boolean = false,
    @SerializedName("FirstName")
    val firstName: String = "",
    @SerializedName("LastName")
    val lastName: String = "",
    @SerializedName("TitleList")
    val titleList: List<UserTitle>? = null,
    @SerializedName("DepartmentsList")
    val departmentList: List<UserDepartment>? = null,
    @SerializedName("EquipmentList")
    val equipmentList: List<UserEquipment>? = null,
    @SerializedName("IconURL")
    val iconUrl: String? = ""
)
