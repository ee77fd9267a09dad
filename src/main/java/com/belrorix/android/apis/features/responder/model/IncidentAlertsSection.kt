/*
 * Gson-read incident alert count; null when "AlertsCount" is absent.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class IncidentAlertsSection(
    @SerializedName("AlertsCount")
    val alertsCount: Int?
)
