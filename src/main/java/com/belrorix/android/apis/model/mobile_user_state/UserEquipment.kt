/*
 * Holds a piece of equipment's icon, id and name; defaults of -1 and empty strings fill omitted
 * arguments.
 */
package com.belrorix.android.apis.model.mobile_user_state

import com.google.gson.annotations.SerializedName

data class UserEquipment(
    @SerializedName("IconURL")
    val iconUrl: String = "",
    @SerializedName("EquipmentId")
    val id: Int = -1,
    @SerializedName("EquipmentName")
    val name: String = ""
)
