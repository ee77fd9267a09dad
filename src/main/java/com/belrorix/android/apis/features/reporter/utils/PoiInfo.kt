/*
 * Lists the POI detail fields, each with a single-bit code, a label resource and a sort position.
 * fromValue throws NoSuchElementException for any code that no entry has.
 */
package com.belrorix.android.apis.features.reporter.utils

import com.belrorix.android.apis.R

enum class PoiInfo(val code: Int, val stringRes: Int, val order: Int) {
    Building(0x1, R.string.building, 0),
    Floor(0x2, R.string.floor, 1),
    Room(0x4, R.string.room, 2),
    Comments(0x8, R.string.comments, 3);

    companion object {
        fun fromValue(value: Int): PoiInfo {
            return entries.first { value ==  it.code }
        }
    }
}
