package com.pelberen.sdk.models.location;

/**
 * How the user's location is shared: never, only while limited location is active, or always with
 * high accuracy. get() gives the number that the user settings store.
 */
public enum UserLocationMethod {
    OFF(0),
    Limited(1),
    HighAccuracy(2);

    private final int value;

    UserLocationMethod(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
