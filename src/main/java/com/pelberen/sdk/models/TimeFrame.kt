/*
 * Holds a mutable time window with required start and end hours and minutes, plus an optional day
 * range or day list.
 */
package com.pelberen.sdk.models

data class TimeFrame(
        var id: Int = 0,
        var type: FrameType,
        var isActive: Boolean = true,
        var fromDay: Int? = null,
        var toDay: Int? = null,
        var selectedDays: List<Int>? = null,
        var selectedDaysId: Int? = null,
        var fromHour: Int,
        var toHour: Int,
        var fromMinute: Int,
        var toMinute: Int
)
