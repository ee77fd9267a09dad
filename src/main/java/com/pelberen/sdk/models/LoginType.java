package com.pelberen.sdk.models;

/**
 * OAuth is a login with the user's credentials; Auto is a device registered by the server. get()
 * and fromValue convert through the numbers the registration response carries.
 */
public enum LoginType {
    OAuth(0),
    Auto(1);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    /**
     * An unknown number gives null.
     */
    public static LoginType fromValue(int value) {
        for (LoginType type : values()) {
            if (type.value == value) return type;
        }
        return null;
    }
}
