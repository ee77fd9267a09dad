/*
 * Two image formats, each with an int code and a lowercase label.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum LogoType {
    PNG(0, "png"),
    JPG(1, "jpg");

    public int value;
    public String name;

    private LogoType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * getName and toString return the same label.
     */
    public String getName() {
        return this.name;
    }

    public int get() {
        return this.value;
    }

    /**
     * Exact, case-sensitive match on the label: "png" gives PNG, while "PNG" or "jpeg" gives null.
     */
    public static LogoType fromString(String name) {
        for (LogoType logoType : LogoType.values()) {
            if (TextUtils.equals(logoType.name, name))
                return logoType;
        }
        return null;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
