/*
 * Models one incident report as a Gson data class, with each property bound by @SerializedName to
 * a fixed JSON key. Coordinates, poiId, missionCreatorRole and missionKindId must be given at
 * construction. The other fields fall back to a default: null, false, or 3 for openedByClient. A
 * shared placeholder instance lives in the companion object.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches each annotated key string literally, so the JSON field names come from these
 * strings rather than from the Kotlin property names and must keep their exact spelling.
 */
data class IncidentDetailsData(
    @SerializedName("Longtitude")
    val longitude: Double,
    @SerializedName("Latitude")
    val latitude: Double,
    @SerializedName("POIId")
    val poiId: Long?,
    @SerializedName("MissionCreatorRole")
    val missionCreatorRole: Int,
    @SerializedName("MissionKindId")
    val missionKindId: Long?,
    @SerializedName("OpenedByClient")
    val openedByClient: Int = 3,
    @SerializedName("Name")
    val name: String? = null,
    @SerializedName("Floor")
    val floor: String? = null,
    @SerializedName("Entrance")
    val entrance: String? = null,
    @SerializedName("Appartment")
    val apartment: String? = null,
    @SerializedName("Comment")
    val comment: String? = null,
    @SerializedName("SiteFlank")
    val siteFlank: String? = null,
    @SerializedName("Room")
    val room: String? = null,
    @SerializedName("RoadDirection")
    val roadDirection: String? = null,
    @SerializedName("IntersectionKM")
    val intersectionKM: String? = null,
    @SerializedName("IntersectionBefore")
    val intersectionBefore: Boolean? = false,
    @SerializedName("IntersectionNumber")
    val intersectionNumber: String? = null,
    @SerializedName("RoadName")
    val roadName: String? = null,
    @SerializedName("Family")
    val family: String? = null,
    @SerializedName("IsOffline")
    var isOffline: Boolean? = false,
    @SerializedName("CreatedTimestamp")
    var createdTimestamp: String? = null
) {


    companion object {

        /**
         * A single instance is shared because this is a companion-object val. It uses the fixed
         * numbers shown and empty strings for most text fields, while roadName, family, isOffline
         * and createdTimestamp keep their defaults of null, null, false and null.
         */
        val empty = IncidentDetailsData(
            longitude = 1.0,
            latitude = 1.0,
            poiId = -1L,
            missionCreatorRole = -1,
            missionKindId = 3L,
            openedByClient = -1,
            name = "",
            floor = "",
            entrance = "",
            apartment = "",
            comment = "",
            siteFlank = "",
            room = "",
            roadDirection = "",
            intersectionKM = "",
            intersectionBefore = false,
            intersectionNumber = ""
        )
    }
}
