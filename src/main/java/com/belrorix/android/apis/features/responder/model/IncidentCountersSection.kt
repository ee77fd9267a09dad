/*
 * Four Gson-read incident counters for logs, assets, active users and callers; a missing key gives
 * null, not zero.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class IncidentCountersSection(
    @SerializedName("LogsCount")
    val logsCount: Int?,
    @SerializedName("AssetsCount")
    val assetsCount: Int?,
    @SerializedName("ActiveUsersCount")
    val activeUsersCount: Int?,
    @SerializedName("CallersCount")
    val callersCount: Int?
)
