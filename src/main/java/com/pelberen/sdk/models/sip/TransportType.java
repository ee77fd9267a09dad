/*
 * Lists the SIP transport protocols with integer codes 0 to 3.
 */
package com.pelberen.sdk.models.sip;

public enum TransportType {
    TCP(0),
    UDP(1),
    SSL(2),
    TLS(3);

    private int value;


    /**
     * Returns null for codes outside 0 to 3.
     */
    public static TransportType fromValue(int value) {
        for (TransportType state : TransportType.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }

    TransportType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public String toString() {
        return name();
    }
}
