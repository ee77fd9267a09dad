/*
 * Checks that ScanHistory keeps only the newest scans up to its size and that Transformer averages
 * each access point's level over the kept ones.
 */
package com.pelberen.sdk.wifi

import android.net.wifi.ScanResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import android.app.Application
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** WifiLocator's scans: the last two are merged per access point, with the mean level, into a ScanState. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanHistoryTest {

    private fun scan(bssid: String, level: Int) = ScanResult().apply {
        SSID = "net-$bssid"; BSSID = bssid; this.level = level; frequency = 2412
    }

    @Test
    fun levelsAreAveragedOverTheKeptScans() {
        // A size of 2 means the third push drops the first scan.
        val history = ScanHistory(2)
        history.push(listOf(scan("aa", -90)), null)
        history.push(listOf(scan("aa", -60), scan("bb", -70)), null)
        history.push(listOf(scan("aa", -71)), null)

        val state = Transformer().scanState(history.entries(), history.connectionInfo())

        val levels = state.getAccessPoints { true }.associate { it.bssid to it.signal.level }
        // aa's kept levels -60 and -71 sum to -131, and integer division by 2 gives -65; the
        // dropped -90 plays no part, and bb, seen once, stays -70.
        assertEquals(mapOf("aa" to -65, "bb" to -70), levels)
    }
}
