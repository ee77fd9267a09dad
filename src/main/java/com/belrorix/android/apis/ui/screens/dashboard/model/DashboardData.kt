/*
 * Gson root of the dashboard JSON, where Items may be absent and give null.
 */
package com.belrorix.android.apis.ui.screens.dashboard.model

import com.google.gson.annotations.SerializedName

data class DashboardData(
    @SerializedName("Items") val items: List<DashboardItem>?
)
