/*
 * Orders Location objects by their time, earliest first.
 */
package com.belrorix.android.apis.model.location

import android.location.Location

internal class LocationTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Elements must be Location instances, since any other type fails this cast.
        return compareValues((o1 as Location).time, (o2 as Location).time)
    }
}
