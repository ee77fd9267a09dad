/*
 * Lists the allowed video bandwidth caps, each with a display label and a value in bits per
 * second.
 */
package com.pelberen.sdk.models.sip;

public enum VideoMaxBandWidth {
    kbps128("128kbps", 128000),
    kbps192("192kbps", 192000),
    kbps256("256kbps", 256000),
    kbps320("320kbps", 320000),
    kbps384("384kbps", 384000),
    kbps512("512kbps", 512000),
    kbps768("768kbps", 768000),
    kbps1024("1024kbps", 1024000),
    kbps1920("1920kbps", 1920000),
    kbps3072("3072kbps", 3072000),
    kbps4096("4096kbps", 4096000);

    private String stringValue;
    private int intValue;

    /**
     * Matches the exact bits-per-second value. 256000 gives kbps256, while 256 gives null.
     */
    public static VideoMaxBandWidth fromValue(int value) {
        for (VideoMaxBandWidth state : VideoMaxBandWidth.values()) {
            if (state.intValue == value) {
                return state;
            }
        }
        return null;
    }

    VideoMaxBandWidth(String stringValue, int intValue) {
        this.stringValue = stringValue;
        this.intValue = intValue;
    }

    /**
     * Returns bits per second, which is the label's kbps figure times 1000.
     */
    public int get() {
        return intValue;
    }

    /**
     * Returns the label, such as "128kbps", not the constant name.
     */
    public String toString() {
        return stringValue;
    }
}
