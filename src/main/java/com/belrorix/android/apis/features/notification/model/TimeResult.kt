/*
 * Models an elapsed-time label as a closed set of cases, each pairing a string resource with an
 * optional count.
 */
package com.belrorix.android.apis.features.notification.model

import com.belrorix.android.apis.R

/**
 * The count is null unless a plural case overrides it, so every singular object reports null.
 */
sealed class TimeResult(open val value: Long? = null, val resId: Int) {
    data object Now : TimeResult(resId = R.string.time_now)
    data object Min : TimeResult(resId = R.string.time_minute)
    /**
     * For example, Mins(5) yields value 5 with resId R.string.time_minutes.
     */
    data class Mins(override val value: Long) : TimeResult(value = value, resId = R.string.time_minutes)
    data object Hour : TimeResult(resId = R.string.time_hour)
    data class Hours(override val value: Long) : TimeResult(value = value, resId = R.string.time_hours)
    data object Day : TimeResult(resId = R.string.time_day)
    data class Days(override val value: Long) : TimeResult(value = value, resId = R.string.time_days)
    data object Week : TimeResult(resId = R.string.time_week)
    data class Weeks(override val value: Long) : TimeResult(value = value, resId = R.string.time_weeks)
    data object Month : TimeResult(resId = R.string.time_month)
    data class Months(override val value: Long) : TimeResult(value = value, resId = R.string.time_months)
    data object Year : TimeResult(resId = R.string.time_year)
    /**
     * Years is the last plural case and carries the count the same way as the others.
     */
    data class Years(override val value: Long) : TimeResult(value = value, resId = R.string.time_years)
}
