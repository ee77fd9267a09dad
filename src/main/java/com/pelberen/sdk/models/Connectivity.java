/*
 * Maps connection states to an int code and a display label, with lookups from either back to the
 * constant.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum Connectivity {
    Unknown(-1, "Unknown"),
    No_Internet(0, "You are Offline"),
    Connecting(1, "Connecting"),
    Connecting_Voice(2, "Chat only"),
    Connecting_Chat(3, "Ptt only"),
    Connected(4, "You are Online"),
    Offline(5, "Offline");

    private int value;
    private String name;

    private Connectivity(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int get() {
        return this.value;
    }

    /**
     * Returns the constant with that code. An unknown code returns null.
     */
    public static Connectivity fromValue(int value) {
        // Linear scan comparing the stored code; -1 finds Unknown rather than falling through to
        // null.
        for (Connectivity connectivity : Connectivity.values()) {
            if (connectivity.value == value)
                return connectivity;
        }
        return null;
    }

    public static Connectivity fromString(String name) {
        // Matches the display label, not the constant name, and is case-sensitive: "You are
        // Online" gives Connected while "Connected" gives null. TextUtils.equals is null-safe, so
        // a null name returns null.
        for (Connectivity connectivity : Connectivity.values()) {
            if (TextUtils.equals(connectivity.name, name))
                return connectivity;
        }
        return null;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
