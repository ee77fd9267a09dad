/*
 * Lists the reasons for a call state change, with codes mostly in the SIP status range.
 */
package com.pelberen.sdk.models.sip;

public enum CallStateReason {
    None(0),
    KeepAlive_Timeout(1),
    Unavailable(404),
    TimeOut(408),
    UserNotFound(477),
    Temporarily_Unavailable(480),
    Busy_Here(486),
    Idle(501),
    Busy(600),
    Declined(603),
    Silent(607),
    DeclinedCallRejected(602),
    Finish_Because_Max_Time(613),
    ;

    private int value;


    /**
     * Linear search, so declaration order does not matter. Unknown codes fall back to None, so
     * fromValue(999) and fromValue(0) both give None.
     */
    public static CallStateReason fromValue(int value) {
        for (CallStateReason state : CallStateReason.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return None;
    }

    CallStateReason(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public String toString() {
        return name();
    }
}
