/*
 * Restarts the beacon driver's scan at a given rate only when it is already scanning, and a driver
 * that is not scanning is left untouched.
 */
package com.belrorix.android.apis.model.location

import android.content.Context

import com.belrorix.android.apis.model.location.locationdrivers.beacons.BeaconsDriver

import kotlinx.coroutines.delay

private suspend inline fun LocationPolicyManager.BLE.restartScanIfScanning(
    context: Context, withRate: BeaconsDriver.ScanRate,
) {
    if (driver.isScanning) {
        driver.stopScan()
        // wait 1 s between stopping and restarting the scan
        delay(1000)
        driver.startScan(context, withRate)
    }
}
