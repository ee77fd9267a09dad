/*
 * Wi-Fi state with a number that get() returns (-1 for Unknown) and a display name that toString()
 * returns and fromString() matches, so toString and fromString convert back and forth.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum WifiStatus {
    Unknown(-1, "Unknown"),
    On(0, "On"),
    Off(1, "Off"),
    Connected(2, "Connected");

    private final int value;
    private final String name;

    WifiStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int get() {
        return value;
    }

    /**
     * Case-insensitive; a null or unknown name gives null.
     */
    public static WifiStatus fromString(String name) {
        if (name == null) return null;
        for (WifiStatus status : values()) {
            // Both sides are lowercased, so "CONNECTED" matches Connected.
            if (TextUtils.equals(status.name.toLowerCase(), name.toLowerCase())) return status;
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
