/*
 * Wraps a LocationPolicyManager.BLE instance as a one-argument function value. Each BLEData it is
 * called with goes to that instance's onBeaconResult.
 */
package com.belrorix.android.apis.model.location

import com.belrorix.android.apis.model.location.locationdrivers.beacons.BLEData

import kotlin.jvm.internal.FunctionReferenceImpl

private class BleDriverCallback(onBeaconResult: LocationPolicyManager.BLE) :
    kotlin.jvm.internal.FunctionReferenceImpl(
        1,
        onBeaconResult,
        LocationPolicyManager.BLE::class.java,
        "onBeaconResult",
        "onBeaconResult(Lcom/belrorix/android/apis/model/location/locationdrivers/beacons/BLEData;)V",
        0,
    ), (BLEData) -> Any? {
    override fun invoke(bleData: BLEData) {
        // The receiver is the object given to the constructor, so this cast always matches.
        val receiver = this.receiver as LocationPolicyManager.BLE
        receiver.onBeaconResult(bleData)
    }
}
