/*
 * Call-log entry states with int codes 0 to 7, plus a check for the two busy states.
 */
package com.pelberen.sdk.models;

public enum CallLogState {
    Outgoing(0),
    Incoming(1),
    Missed(2),
    Error(3),
    Busy_Outgoing(4),
    Busy_Incoming(5),
    Chat_Error(6),
    Idle_Outgoing(7);

    private int value;
    private CallLogState(int value) {
        this.value = value;
    }

    /**
     * Any code outside 0 to 7, such as -1, returns null.
     */
    public static CallLogState fromValue(int value) {
        for (CallLogState x: CallLogState.values()) {
            if (x.value == value) {
                return x;
            }
        }
        return null;
    }

    /**
     * True only for Busy_Incoming and Busy_Outgoing; null or any other state gives false.
     */
    public static boolean isBusy(CallLogState state) {
        return state == Busy_Incoming || state == Busy_Outgoing;
    }

    public int get() {
        return value;
    }

    @Override
    public String toString() {
        return this.name();
    }
}
