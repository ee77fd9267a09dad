package com.belrorix.android.apis.model.mobile_user_state

import com.google.gson.annotations.SerializedName

/**
 * A unit type's icon together with the members (roles, groups, equipment) it is made of
 */
data class UnitTypeExp(
    @SerializedName(value = "UnitTypeIconUrl")
    val iconUrl: String,
    @SerializedName(value = "Members")
    val members: List<UnitMember>
)
