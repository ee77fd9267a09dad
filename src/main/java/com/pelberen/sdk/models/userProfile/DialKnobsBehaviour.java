/*
 * Three knob modes with codes 0 to 2; fromValue returns null for any other code, such as 5, and
 * get returns the code.
 */
package com.pelberen.sdk.models.userProfile;

public enum DialKnobsBehaviour {
    all_groups(0),
    pinned_contacts(1),
    all_contacts(2);

    private int value;

    DialKnobsBehaviour(int value) {
        this.value = value;
    }

    public static DialKnobsBehaviour fromValue(int number) {
        for (DialKnobsBehaviour mode : values()) {
            if (mode.value == number) {
                return mode;
            }
        }
        return null;
    }

    public int get() { return this.value; }
}
