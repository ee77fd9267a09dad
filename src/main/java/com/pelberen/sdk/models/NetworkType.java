/*
 * Maps network kinds to an int code and a label, with lookups from either back to the constant.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum NetworkType {
    Unknown(-1, "Unknown"),
    NETWORK_TYPE_NONE(0, "None"),
    MOBILE_NETWORK_TYPE_2G(1, "2G"),
    MOBILE_NETWORK_TYPE_3G(2, "3G"),
    MOBILE_NETWORK_TYPE_4G(3, "4G"),
    MOBILE_NETWORK_TYPE_MOBILE(4, "Cellular"),
    NETWORK_TYPE_WIFI(5, "WiFi");

    private int value;
    private String name;

    private NetworkType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int get() {
        return this.value;
    }

    /**
     * Unmatched codes return null; -1 gives Unknown.
     */
    public static NetworkType fromValue(int value) {
        for (NetworkType networkType : NetworkType.values()) {
            if (networkType.value == value)
                return networkType;
        }
        return null;
    }

    public static NetworkType fromString(String name) {
        // Null returns at once, before toLowerCase could throw.
        if (name == null)
            return null;
        // Label match ignores case: "wifi" and "WIFI" both give NETWORK_TYPE_WIFI, "cellular"
        // gives MOBILE_NETWORK_TYPE_MOBILE, while a constant name such as "NETWORK_TYPE_WIFI"
        // returns null.
        for (NetworkType networkType : NetworkType.values()) {
            if (TextUtils.equals(networkType.name.toLowerCase(), name.toLowerCase()))
                return networkType;
        }
        return null;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
