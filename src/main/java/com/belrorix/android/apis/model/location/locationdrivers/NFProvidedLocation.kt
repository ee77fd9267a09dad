/*
 * Location subclass adding an isRealLocation flag, false by default, which setReal updates and
 * returns this for chaining.
 */
package com.belrorix.android.apis.model.location.locationdrivers

import android.location.Location

open class NFProvidedLocation : Location {
    open var isRealLocation: Boolean = false
        protected set

    constructor(l: Location) : super(l)

    constructor(provider: String) : super(provider)

    fun setReal(real: Boolean): NFProvidedLocation {
        isRealLocation = real
        return this
    }
}
