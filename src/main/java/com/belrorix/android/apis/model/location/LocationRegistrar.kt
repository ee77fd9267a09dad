/*
 * Registers OnLocationListener instances in a WeakRegister under two event keys and fans out
 * location updates to them. call reaches listeners through onLocation, and callOnSending reaches
 * them through onLocationReported.
 */
package com.belrorix.android.apis.model.location

import android.location.Location

import com.belrorix.android.apis.utils.callbacks.WeakRegister

class LocationRegistrar : WeakRegister<OnLocationListener>() {

    companion object {
        private const val LOCATION_READOUT_EVENT: String = "LocationReadoutEvent"
        private const val LOCATION_SEND_EVENT: String = "LocationSendEvent"
    }

    fun call(location: Location) {
        getCallees(LOCATION_READOUT_EVENT).forEach {
            it.onLocation(location)
        }
    }

    fun callOnSending(location: Location) {
        getCallees(LOCATION_SEND_EVENT).forEach {
            it.onLocationReported(location)
        }
    }

    /**
     * Each listener goes under both keys, so it gets both readout and send notifications, and
     * unregister removes it from both.
     */
    fun register(listener: OnLocationListener) {
        register(LOCATION_READOUT_EVENT, listener)
        register(LOCATION_SEND_EVENT, listener)
    }

    fun unregister(listener: OnLocationListener) {
        unregister(LOCATION_READOUT_EVENT, listener)
        unregister(LOCATION_SEND_EVENT, listener)
    }
}
