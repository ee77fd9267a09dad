/*
 * Holds one action record for an asset as read from JSON, pairing the action (type, time, user,
 * description) with an optional incident and its place; Gson fills it through the @SerializedName
 * keys.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Only the user, incident and incident-kind icon ids and the coordinates are typed nullable; Gson
 * sets fields by reflection without checking Kotlin nullability, so a missing key can still leave
 * a non-null String null at runtime.
 */
data class AssetActionResponse(
    @SerializedName("AssetId") val assetId: Int,
    @SerializedName("ActionTypeId") val actionTypeId: Int,
    @SerializedName("ActionGenericId") val actionGenericId: Int,
    @SerializedName("ActionTypeName") val actionTypeName: String,
    @SerializedName("ActionIconUrl") val actionIconUrl: String,
    @SerializedName("ActionDescription") val actionDescription: String,
    @SerializedName("ActionTime") val actionTime: String,
    @SerializedName("ActionUserId") val actionUserId: Long?,
    @SerializedName("ActionUserName") val actionUserName: String,
    @SerializedName("IncidentId") val incidentId: Long?,
    @SerializedName("IncidentLocation") val incidentLocation: String,
    @SerializedName("IncidentKindId") val incidentKindId: Int,
    @SerializedName("IncidentKindDesc") val incidentKindDesc: String,
    @SerializedName("IncidentKindIconUrl") val incidentKindIconUrl: String,
    @SerializedName("IncidentKindIconId") val incidentKindIconId: Int?,
    @SerializedName("LogType") val logType: Int,
    @SerializedName("Latitude") val latitude: Double?,
    @SerializedName("Longtitude") val longitude: Double?,
    @SerializedName("Street") val street: String,
    @SerializedName("Comments") val comments: String
)
