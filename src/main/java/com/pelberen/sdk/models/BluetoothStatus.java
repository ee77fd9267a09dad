/*
 * Bluetooth states that each carry an int code and a display name, and can be looked up from
 * either one.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum BluetoothStatus {
    Unknown(-1, "Unknown"),
    On(0, "On"),
    Off(1, "Off"),
    Connected(2, "Connected");

    private int value;
    private String name;
    private BluetoothStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Case-insensitive match on the display name, so "CONNECTED" gives Connected; null input or no
     * match returns null.
     */
    public static BluetoothStatus fromString(String name) {
        if (name == null) {
            return null;
        }

        for (BluetoothStatus x: BluetoothStatus.values()) {
            if (TextUtils.equals(x.name.toLowerCase(), name.toLowerCase())) {
                return x;
            }
        }

        return null;
    }

    /**
     * Linear search over the codes -1 to 2; any other int, such as 3, returns null.
     */
    public static BluetoothStatus fromValue(int value) {
        for (BluetoothStatus x: BluetoothStatus.values()) {
            if (x.value == value) {
                return x;
            }
        }

        return null;
    }

    /**
     * @return int representation of the enum
     */
    public int get() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the stored display name, which equals the constant's name for every value.
        return this.name;
    }
}
