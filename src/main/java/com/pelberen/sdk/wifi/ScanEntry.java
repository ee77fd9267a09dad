/*
 * Pairs a scan result with a signal level that may differ from the result's own level, such as the
 * average that ScanHistory computes.
 */
package com.pelberen.sdk.wifi;

import android.net.wifi.ScanResult;

class ScanEntry {

    private final ScanResult result;
    private final int level;

    ScanEntry(ScanResult scanResult, int level) {
        this.result = scanResult;
        this.level = level;
    }

    int getLevel() {
        return level;
    }

    ScanResult getResult() {
        return result;
    }
}
