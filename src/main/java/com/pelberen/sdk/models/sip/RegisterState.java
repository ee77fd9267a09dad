/*
 * Lists the registration states with integer codes. Codes 6 and 7 are not used.
 */
package com.pelberen.sdk.models.sip;

public enum RegisterState {
    Initialized(-1),
    Idle(0),
    Registering(1),
    Registered(2),
    NotRegistered(3),
    Authenticating(4),
    Unregistering(5),
    Terminated(8),
    Forbidden(9);

    private int intValue;

    RegisterState(int value) {
        this.intValue = value;
    }

    /**
     * Returns null for unlisted codes, including 6 and 7.
     */
    public static RegisterState fromValue(int value) {
        for (RegisterState state : RegisterState.values()) {
            if (state.intValue == value) {
                return state;
            }
        }
        return null;
    }

    public String toString() {
        return name();
    }

}
