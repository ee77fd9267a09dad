/*
 * Gson model of one user's distance and duration result, with method text and integer codes for
 * ETA calculation and mobility; absent keys parse as null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DistanceQueryResult(
    @SerializedName(value = "Distance")
    val distance: Double?,
    @SerializedName(value = "Duration")
    val duration: Double?,
    @SerializedName(value = "Method")
    val method: String?,
    @SerializedName(value = "EtaCalcMethod")
    val etaCalcMethod: Int?,
    @SerializedName(value = "Mobility")
    val mobility: Int?,
    @SerializedName(value = "UserId")
    val userId: Long?
)
