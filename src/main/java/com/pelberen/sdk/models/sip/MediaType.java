/*
 * Lists the kinds of media a call carries, with integer codes.
 */
package com.pelberen.sdk.models.sip;

public enum MediaType {
    None(-1),
    Audio(0),
    Video(1),
    Chat(2);

    private int value;


    /**
     * Returns null for unknown codes. None is -1.
     */
    public static MediaType fromValue(int value) {
        for (MediaType state : MediaType.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }

    MediaType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public String toString() {
        return name();
    }
}
