/*
 * Callback contract that hands implementers a Location on two separate events.
 */
package com.belrorix.android.apis.model.location

import android.location.Location

interface OnLocationListener {
    fun onLocation(location: Location)
    fun onLocationReported(location: Location)
}
