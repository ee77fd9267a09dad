/*
 * Holds the intersection settings used by the almanac download; isValid checks only that
 * retentionPeriod is positive, so a zero or negative period fails.
 */
package com.belrorix.android.apis.features.proximity.intersections.common

import com.belrorix.apis.intersections.common.Dt

data class IntersectionsConfig(
    val overlapTime: Dt,
    val distanceMeters: Int,
    val retentionPeriod: Dt,
    val locationRepositoryUrl: String?
) {
    fun isValid() = retentionPeriod.inMilliseconds() > 0
}
