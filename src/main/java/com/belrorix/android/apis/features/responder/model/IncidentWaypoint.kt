/*
 * Describes one incident waypoint, with coordinates, street address, indoor site location and
 * road-intersection details, each bound by Gson to the JSON key in its SerializedName annotation.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so callers must handle absent coordinates or address parts; renaming
 * a Kotlin property, including appartment, leaves the binding unchanged while its annotation keeps
 * the key.
 */
data class IncidentWaypoint(
    @SerializedName("IsDestination")
    val isDestination: Boolean?,
    @SerializedName("PoiId")
    val poiId: Int?,
    @SerializedName("SiteName")
    val siteName: String?,
    @SerializedName("Lat")
    val lat: Double?,
    @SerializedName("Lng")
    val lng: Double?,
    @SerializedName("Street")
    val street: String?,
    @SerializedName("Entrance")
    val entrance: String?,
    @SerializedName("Appartment")
    val appartment: String?,
    @SerializedName("Floor")
    val floor: String?,
    @SerializedName("Family")
    val family: String?,
    @SerializedName("SiteFlank")
    val siteFlank: String?,
    @SerializedName("SiteFloor")
    val siteFloor: String?,
    @SerializedName("Room")
    val room: String?,
    @SerializedName("Comments")
    val comments: String?,
    @SerializedName("City")
    val city: String?,
    @SerializedName("RoadName")
    val roadName: String?,
    @SerializedName("IntersectionNumber")
    val intersectionNumber: String?,
    @SerializedName("IntersectionKM")
    val intersectionKM: String?,
    @SerializedName("IntersectionBefore")
    val intersectionBefore: String?,
    @SerializedName("RoadDirection")
    val roadDirection: String?,
)
