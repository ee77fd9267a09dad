/*
 * Actions a push button can trigger, each with a wire string and an integer code. Lookups fall
 * back to none.
 */
package com.pelberen.sdk.models.contacts;

public enum PushToAction {
    none("none", -1), talk("talk", 0), video("video", 1),
    picture("picture", 3), text("text", 4), record("record", 5),
    scan("scan", 8), alert("alert", 9);

    private String stringValue;
    private int intValue;

    PushToAction(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    /**
     * The codes run from 0 to 9 with gaps, so a missing code such as 2 returns none instead of
     * failing.
     */
    public static PushToAction fromValue(int value) {
        for (PushToAction contactType : values())
            if (contactType.intValue == value)
                return contactType;
        return PushToAction.none;
    }

    /**
     * Matches the lowercase string values exactly; a null or unknown string returns none.
     */
    public static PushToAction fromValue(String value) {
        for (PushToAction groupType : values())
            if (groupType.stringValue.equals(value))
                return groupType;
        return PushToAction.none;
    }

    public int get() {
        return intValue;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
