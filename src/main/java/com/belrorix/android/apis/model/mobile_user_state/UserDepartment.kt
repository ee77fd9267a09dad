/*
 * Holds a department's icon, id and name from JSON; every parameter has a default, allowing
 * no-argument construction.
 */
package com.belrorix.android.apis.model.mobile_user_state

import com.google.gson.annotations.SerializedName

data class UserDepartment(
    @SerializedName("IconURL")
    val iconUrl: String = "",
    @SerializedName("DepartmentId")
    val id: Int = -1,
    @SerializedName("DepartmentName")
    val name: String = ""
)
