/*
 * Lists how push-to-talk messages are sent, with integer codes.
 */
package com.pelberen.sdk.models.sip;

public enum PttType {
    SIP_INFO(0),
    DTMF(1);

    private int value;


    /**
     * Returns null for codes other than 0 and 1.
     */
    public static PttType fromValue(int value) {
        for (PttType state : PttType.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }

    PttType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public String toString() {
        return name();
    }
}
