/*
 * Gson-mapped dashboard record tied to an organization id and a profile id, whose button list may
 * be null.
 */
package com.belrorix.android.apis.ui.screens.dashboard.model

import com.google.gson.annotations.SerializedName

data class DashboardItem(
    @SerializedName("_id")
    val id: String,
    @SerializedName("OrganizationId")
    val organizationId: Long,
    @SerializedName("ProfileId")
    val profileId: Long,
    @SerializedName("Buttons")
    val buttons: List<DashboardButton>?
)
