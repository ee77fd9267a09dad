/*
 * Four cellular states, each with an int code from -1 to 2 and a display name, which toString
 * returns and fromString matches.
 */
package com.pelberen.sdk.models.userProfile;

import android.text.TextUtils;

public enum CellularStatus {

    Unknown(-1, "Unknown"),
    On(0, "On"),
    Off(1, "Off"),
    Connected(2, "Connected");

    private int value;
    private String name;

    CellularStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }
    /**
     * Returns null for a code outside -1 to 2, such as 3.
     */
    public static CellularStatus fromValue(int code) {
        CellularStatus type;
        for ( CellularStatus cs : CellularStatus.values())
        {
            if(cs.value == code) {
                type = cs;
                return type;
            }
        }
        return null;
    }
    /**
     * Compares lower-cased forms, so "CONNECTED" and "connected" both give Connected; null or
     * unmatched text gives null.
     */
    public static CellularStatus fromString(String value){
        if (value == null) return null;
        for (CellularStatus priority : CellularStatus.values()) {
            if (TextUtils.equals(priority.name.toLowerCase(), value.toLowerCase())) {
                return priority;
            }
        }
        return null;
    }

    public int get() { return this.value; }

    @Override
    public String toString() { return this.name; }
}
