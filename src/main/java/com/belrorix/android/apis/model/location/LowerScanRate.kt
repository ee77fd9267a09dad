/*
 * Lowers the BLE scan rate by handing a rate to resetBeaconsIfScanning. NONE is never passed on
 * and is replaced as the comment below describes.
 */
package com.belrorix.android.apis.model.location

import android.content.Context

import com.belrorix.android.apis.model.location.locationdrivers.beacons.BeaconsDriver

import kotlinx.coroutines.delay

@Suppress("NOTHING_TO_INLINE")
private suspend inline fun LocationPolicyManager.BLE.lowerScanRate(
    newScanRate: BeaconsDriver.ScanRate,
    context: Context,
) {
    var minimalScanRate = newScanRate
    if (minimalScanRate == BeaconsDriver.ScanRate.NONE) {
        stopScan()
        // stop, wait 3 s, then fall back to the low scan rate
        delay(3_000)
        minimalScanRate = BeaconsDriver.ScanRate.LOW
    }
    // Only the NONE case suspends the caller for the pause, and other rates are applied at once.
    resetBeaconsIfScanning(context, minimalScanRate)
}
