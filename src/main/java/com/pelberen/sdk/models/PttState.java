package com.pelberen.sdk.models;

/**
 * State of the user's own push-to-talk on a call: Pending while the floor is asked for, Active
 * while talking, Busy when another talks, Locked when latched, Interrupted or Error when it ended
 * badly, Idle or None when nothing happens.
 */
public enum PttState {
    None,
    Idle,
    Pending,
    Active,
    Busy,
    Locked,
    Interrupted,
    Error;

    public static boolean isActiveOrPending(PttState state) {
        return state == Active || state == Pending;
    }
}
