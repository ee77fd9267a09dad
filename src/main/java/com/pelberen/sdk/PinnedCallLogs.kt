/*
 * Holds one private string, lastValue, for each instance.
 */
package com.pelberen.sdk

class PinnedCallLogs {
    private var lastValue = ""
}
