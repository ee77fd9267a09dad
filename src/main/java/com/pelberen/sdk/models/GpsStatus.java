/*
 * Pairs each location status with an int code and a label, looked up from either.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum GpsStatus {
    Unknown(-1, "Unknown"),
    on(0, "On"),
    off(1, "Off"),
    noSignal(2, "No Signal"),
    denied(3, "Denied");

    private int value;
    private String name;

    private GpsStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int get() {
        return this.value;
    }

    public static GpsStatus fromValue(int value) {
        for (GpsStatus gpsStatus : GpsStatus.values()) {
            if (gpsStatus.value == value)
                return gpsStatus;
        }
        return null;
    }

    public static GpsStatus fromString(String name) {
        // A null name returns at once, since the call to toLowerCase below would otherwise throw.
        if (name == null)
            return null;
        // Compares labels case-insensitively, so "no signal" or "NO SIGNAL" both give noSignal; a
        // constant name like "noSignal" has no space and returns null.
        for (GpsStatus gpsStatus : GpsStatus.values()) {
            if (TextUtils.equals(gpsStatus.name.toLowerCase(), name.toLowerCase()))
                return gpsStatus;
        }
        return null;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
