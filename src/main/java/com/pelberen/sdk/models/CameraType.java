/*
 * Video source kinds with int codes, converted both ways by get and fromValue.
 */
package com.pelberen.sdk.models;

/**
 * Type of source for video transmission.
 */
public enum CameraType {
    VOIP(0),
    VIDEO(1),
    STILL(2);

    private int value;
    private CameraType(int value) {
        this.value = value;
    }

    /**
     * Codes 0, 1 and 2 map to VOIP, VIDEO and STILL; any other code returns null.
     */
    public static CameraType fromValue(int value) {
        for (CameraType x: CameraType.values()) {
            if (x.value == value) {
                return x;
            }
        }
        return null;
    }

    public int get() {
        return value;
    }

    @Override
    public String toString() {
        return this.name();
    }
}
