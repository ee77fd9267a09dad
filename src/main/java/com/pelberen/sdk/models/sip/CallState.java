/*
 * Lists the lifecycle states of a call, each with an integer code.
 */
package com.pelberen.sdk.models.sip;

public enum CallState {
    None(-1),
    Idle(0),
    Incoming(1),
    Inviting(2),
    Proceeding(3),
    Connecting(4),
    Connected(5),
    Dropping(6),
    Disconnected(7),
    Redirected(8),
    Rejecting(9),
    MovingToConference(10),
    ReInvite(11),
    NetworkError(12);


    private int value;


    /**
     * Linear search by code. An unknown code such as 13 gives null. None is -1, not 0.
     */
    public static CallState fromValue(int value) {
        for (CallState state : CallState.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }

    CallState(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public String toString() {
        return name();
    }

}
