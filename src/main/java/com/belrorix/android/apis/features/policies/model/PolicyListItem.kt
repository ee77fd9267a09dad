/*
 * Gson-mapped row of the policy list reply, with each property bound to the JSON key in its
 * SerializedName.
 */
package com.belrorix.android.apis.features.policies.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a key missing from the reply can leave a non-nullable
 * property null or zero.
 */
data class PolicyListItem(
    @SerializedName("_id")
    val id: String?,
    @SerializedName("Name")
    val name: String,
    @SerializedName("ColorCode")
    val colorCode: String,
    @SerializedName("ColorName")
    val colorName: String,
    @SerializedName("Restrictions")
    val restrictions: String,
    @SerializedName("Privileges")
    val privileges: String,
    @SerializedName("NumOfUsers")
    val NumOfUsers: Int,
    @SerializedName("Percentage")
    val percentage: Float,
    @SerializedName("MobileLocations")
    val mobileLocations: String
)
