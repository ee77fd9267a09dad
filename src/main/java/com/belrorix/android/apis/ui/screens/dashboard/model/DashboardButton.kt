/*
 * Gson-mapped dashboard button that pairs a type id and display order with its full button type
 * description.
 */
package com.belrorix.android.apis.ui.screens.dashboard.model

import com.google.gson.annotations.SerializedName

data class DashboardButton(
    @SerializedName("ButtonTypeId")
    val buttonTypeId: Int,
    @SerializedName("Order")
    val order: Int,
    @SerializedName("MobileHomeScreenButtonType")
    val mobileHomeScreenButtonType: MobileHomeScreenButtonType
)
