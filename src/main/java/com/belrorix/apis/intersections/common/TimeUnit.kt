/*
 * Lists time units by their length in milliseconds, each one built from the unit before it.
 */
package com.belrorix.apis.intersections.common

enum class TimeUnit(val inMSec: Long) {
    MS(1L),
    SEC(MS.inMSec * 1_000L),
    MIN(SEC.inMSec * 60L),
    H(MIN.inMSec * 60L),
    DAY(H.inMSec * 24L),
    WEEK(DAY.inMSec * 7L),
    /**
     * Counts 52 weeks, so a YEAR is 364 days.
     */
    YEAR(WEEK.inMSec * 52L)
}
