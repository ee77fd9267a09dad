/*
 * Call-log action kinds, each tied to an int code from 0 to 8 that get returns and fromValue maps
 * back.
 */
package com.pelberen.sdk.models;

public enum CallLogAction {
    PTT(0),
    PTV(1),
    Message(2),
    Emergency(3),
    HomeCallLogs(4),
    VideoMessage(5),
    AudioMessage(6),
    ImageMessage(7),
    DocumentMessage(8);

    private int value;
    private CallLogAction(int value) {
        this.value = value;
    }

    /**
     * Linear scan; a code outside 0 to 8 returns null, which callers must handle.
     */
    public static CallLogAction fromValue(int value) {
        for (CallLogAction x: CallLogAction.values()) {
            if (x.value == value) {
                return x;
            }
        }
        return null;
    }

    public int get() {
        return value;
    }

    @Override
    public String toString() {
        return this.name();
    }
}
