/*
 * Maps each message kind to a fixed integer code and back, with NONE holding -1 as the fallback
 * kind.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem.data_types;

public enum MessageKind {
    NONE(-1),
    COMM_CHECK(1),
    LOCATION_CHECK(2),
    MESSAGE(3),
    MULTIPLE_CHOICE_QUESTION(4),
    OPEN_ENDED_QUESTION(5);

    private final int value;
    MessageKind(int value) { this.value = value; }
    public boolean isMessage(){
        return this == MESSAGE;
    }
    public int getValue() { return value; }
    public static MessageKind fromValue(int value) {
        for (MessageKind type: MessageKind.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        // Any code without a match, such as 0 or 7, yields NONE, never null.
        return NONE;
    }
}
