/*
 * Holds the parsed reply to a dynamic-status update.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Pairs the reporting id with the dynamic statuses that come back for it.
 */
data class SetDynamicStatusResponse(
    @SerializedName("StatusReportingId") val statusReportingId: Int,
    @SerializedName("DynamicStatusList") val dynamicStatusList: List<UserDynamicStatusResponseData> = emptyList()
)
