package com.belrorix.android.apis.features.proximity.intersections.model

/**
 * One row of EncountersDao.findEncounters: a recorded location that lay near an almanac site
 * while the site was listed, with the site's and the location's coordinates.
 */
data class Encounters(
    val almanacId: String?,
    val ts: Long,
    val siteLat: Double,
    val siteLon: Double,
    val incidentLat: Double,
    val incidentLon: Double,
    val notes: String?,
    val address: String?
)
