/*
 * Lists the road detail fields, each with a code, a label resource, a sort position and an
 * isNumber flag. ReporterConfigs sorts these fields by order, not by code. fromValue throws
 * NoSuchElementException for any code that no entry has.
 */
package com.belrorix.android.apis.features.reporter.utils

import com.belrorix.android.apis.R

enum class RoadInfo(val code: Int, val stringRes: Int, val order: Int, val isNumber: Boolean) {
    Direction(0x01, R.string.direction, 0, false),
    Comments(0x04, R.string.comments, 1, false),
    CloseTo(0x02, R.string.closeTo, 3, isNumber = true),
    BeforeAfter(0x08, R.string.before, 4, false),
    Extra(0x20, R.string.extra, 5, isNumber = false);

    companion object {
        fun fromValue(value: Int): RoadInfo {
            return entries.first { value == it.code }
        }
    }
}
