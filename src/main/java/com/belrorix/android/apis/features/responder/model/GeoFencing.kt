/*
 * Ties a named geofencing polygon to a mission kind, with the intersection type kept as a raw Int
 * code; Gson fills each nullable field from its capitalized JSON key.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class GeoFencing(
    @SerializedName("PolygonIntersectionType") val polygonIntersectionType: Int?,
    @SerializedName("GeoFencingPolygonId") val geoFencingPolygonId: Int?,
    @SerializedName("MissionKindId") val missionKindId: Int?,
    @SerializedName("GeoFencingPolygonName") val geoFencingPolygonName: String?
)
