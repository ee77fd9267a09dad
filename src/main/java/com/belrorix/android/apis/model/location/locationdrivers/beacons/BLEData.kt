/*
 * Holds one batch of Bluetooth Low Energy beacon readings as a list of per-device summaries, each
 * of which can carry Eddystone-specific fields.
 */
package com.belrorix.android.apis.model.location.locationdrivers.beacons

data class BLEData(
        val devicesData: List<BLEDeviceSummary>
) {
    /**
     * sampledAtTs defaults to the wall-clock milliseconds at construction, so each summary built
     * without a timestamp records its own creation time.
     */
    data class BLEDeviceSummary(
            val beaconId: String,
            val name: String = "",
            val eddystoneSpecific: EddystoneData = EddystoneData(),
            var meanRssi: Int = -1000,
            var txPowerLevel: Float = -1000f,
            var sampledAtTs: Long = System.currentTimeMillis()
    ) {
        data class EddystoneData(
                var eid: String = "",
                var beaconId: String = "",
                var namespaceId: String = "",
                var instanceId: String = "",
                var txPower: Int = 0,
                var lastBatteryLevel: Int = -1,
                var lastTemperature: Float = 0f,
                var beaconUrl: String = ""
        ) {
            /**
             * Only the Eddystone beaconId decides validity, and it must contain at least one
             * non-whitespace character.
             */
            val valid get() = beaconId.isNotBlank()
        }
    }
}
