/*
 * Names the SIP stack in use. It has a single constant with code 0.
 */
package com.pelberen.sdk.models.sip;

public enum SipStack {
    PjSip(0);

    private int value;


    /**
     * Only 0 resolves. Any other value gives null.
     */
    public static SipStack fromValue(int value) {
        for (SipStack state : SipStack.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }

    SipStack(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public String toString() {
        return name();
    }
}
