/*
 * Maps the integers 0 and 1 to single-call and multi-call modes; fromValue falls back to
 * SINGLE_CALL for any other number, e.g. 7.
 */
package com.pelberen.sdk.models.userProfile;

public enum CallsMode {
    SINGLE_CALL(0),
    MULTI_CALL(1);

    private int value;

    CallsMode(int value) {
        this.value = value;
    }

    public static CallsMode fromValue(int number) {
        for (CallsMode mode : values()) {
            if (mode.value == number) {
                return mode;
            }
        }
        return SINGLE_CALL;
    }
}
