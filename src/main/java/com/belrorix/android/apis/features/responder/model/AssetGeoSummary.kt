/*
 * Gives an entity's bearing, azimuth text and distance, with optional coordinates, as parsed by
 * Gson.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Bearing and distance are primitive floats, so absent keys leave them 0.
 */
data class AssetGeoSummary(
    @SerializedName("Bearing") val bearing: Float,
    @SerializedName("Azimuth") val azimuth: String,
    @SerializedName("Distance") val distance: Float,
    @SerializedName("Latitude") val latitude: Double?,
    @SerializedName("Longitude") val longitude: Double?,
    @SerializedName("EntityID") val entityID: Long,
    @SerializedName("Source") val source: Int
)
