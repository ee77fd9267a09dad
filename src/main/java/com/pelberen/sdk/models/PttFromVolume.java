package com.pelberen.sdk.models;

/**
 * Whether a volume button works as the PTT button. get() gives the number that the user settings
 * store.
 */
public enum PttFromVolume {
    none(0);

    private final int value;

    PttFromVolume(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
