package com.belrorix.android.apis.features.proximity.intersections.model

import com.belrorix.apis.intersections.common.Dt

/**
 * One stay near an almanac site: the first matching location's time and how long the stay lasted.
 */
data class EncounterDescriptor(
    val almanacId: String,
    val startTime: Long,
    val overallDuration: Dt,
    val address: String
)
