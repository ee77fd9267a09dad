package com.pelberen.sdk.models.sip;

/**
 * Lists the video encoding preferences with integer codes.
 */
public enum VideoMode {
    SHARPNESS(0),
    MOTION(1);

    private int value;


    /**
     * Returns null for codes other than 0 and 1.
     */
    public static VideoMode fromValue(int value) {
        for (VideoMode state : VideoMode.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }

    VideoMode(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public String toString() {
        return name();
    }
}
