/*
 * Holds service-level timing data for one incident, with each property bound by Gson to the
 * PascalCase JSON key in its SerializedName annotation; every property is nullable, so a missing
 * key leaves it null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only dispatchTime arrives as a Date; other times stay raw strings or integers.
 */
data class IncidentSLA(
    @SerializedName("IncidentId")
    val incidentId: Long?,
    @SerializedName("ConfiguredArrivalTime")
    val configuredArrivalTime: Int?,
    @SerializedName("ConfiguredCompletionTime")
    val configuredCompletionTime: Int?,
    @SerializedName("ArrivalTime")
    val arrivalTime: String?,
    @SerializedName("CompletionTime")
    val completionTime: String?,
    @SerializedName("FirstArrivalTime")
    val firstArrivalTime: String?,
    @SerializedName("FirstArrivalUserId")
    val firstArrivalUserId: Long?,
    @SerializedName("FirstCompletionTime")
    val firstCompletionTime: String?,
    @SerializedName("ClosestUserETA")
    val closestUserETA: DistanceQueryResult?,
    @SerializedName("ClosestUserLocation")
    val closestUserLocation: MobileUserLocation?,
    @SerializedName("DispatchTime")
    val dispatchTime: Date?,
)
