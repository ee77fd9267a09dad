/*
 * Lists the address detail fields, each with a single-bit code, a label resource and a sort
 * position. fromValue throws NoSuchElementException for any code that no entry has.
 */
package com.belrorix.android.apis.features.reporter.utils

import com.belrorix.android.apis.R

enum class AddressInfo(val code: Int, val stringRes: Int, val order: Int) {
    Entrance(0x1, R.string.entrance, 0),
    Floor(0x2, R.string.floor, 1),
    Apartment(0x4, R.string.apartment, 2),
    Name(0x8, R.string.name, 3),
    Comments(0x10, R.string.comments, 4);


    companion object {
        fun fromValue(value: Int): AddressInfo {
            return entries.first { value ==  it.code }
        }
    }
}
