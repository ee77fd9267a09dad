/*
 * Gson-mapped unit type with an icon URL and a member list that may be null.
 */
package com.belrorix.android.apis.model.mobile_user_state

import com.google.gson.annotations.SerializedName

data class FullUnitType(
    @SerializedName("UnitTypeIconUrl") val iconUrl: String,
    @SerializedName("Members") val unitTypeMembers: List<UnitMember>?
)
