/*
 * Holds the nullable list of distance query results read from the Results key.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class GetDistancesResponse(
    @SerializedName("Results") val results: List<DistanceQueryResult>?
)
