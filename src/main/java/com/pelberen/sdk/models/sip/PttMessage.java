/*
 * Lists the push-to-talk signalling messages, each carried as a one-character DTMF code or "-1".
 */
package com.pelberen.sdk.models.sip;

public enum PttMessage {

    None("-1"),
    KeepAlive("0"),
    KeepAlive_Ack("1"),
    PTT_Off_Ack("2"),
    Interrupted("8"),
    Busy("9"),
    PTT_Request("A"),
    PTV_Request("B"),
    Granted("C"),
    Denied("D"),
    OFF("#");


    private String stringValue;
    private int intValue;

    PttMessage(String value) {
        this.stringValue = value;
        // Only numeric codes get an integer value. The letter codes and "#" get -1, the same as
        // None.
        this.intValue = value.matches("-?\\d+") ? Integer.parseInt(value) : -1;
    }

    /**
     * Because several constants share -1, fromValue(-1) returns None, the first declared. The
     * letter messages can never be found by integer.
     */
    public static PttMessage fromValue(int value) {
        for (PttMessage state : PttMessage.values()) {
            if (state.intValue == value) {
                return state;
            }
        }
        return None;
    }

    public String toDtmf() {
        return stringValue;
    }

    /**
     * Gives the DTMF code, not the constant name.
     */
    public String toString() {
        return stringValue;
    }

    /**
     * The match is exact and case-sensitive, so "a" falls back to None rather than PTT_Request.
     */
    public static PttMessage fromValue(String dtmf) {
        for (PttMessage state : PttMessage.values()) {
            if (state.stringValue.equals(dtmf)) {
                return state;
            }
        }
        return None;
    }
}
