/*
 * Contact kinds, each with a wire string and an integer code. Lookups work in both directions and
 * fall back to none for an unknown value.
 */
package com.pelberen.sdk.models.contacts;

public enum ContactType {
    none("none", -1), user("user", 0),
    camera("camera", 3),
    preArranged("pre-arranged", 5),
    task("task", 6);

    private String stringValue;
    private int intValue;

    ContactType(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    public static ContactType fromValue(int value) {
        for (ContactType contactType : values())
            if (contactType.intValue == value)
                return contactType;
        return ContactType.none;
    }

    /**
     * Matches against the string value, not the constant name, so "pre-arranged" maps to
     * preArranged. A null or unknown value returns none.
     */
    public static ContactType fromValue(String value) {
        for (ContactType contactType : values())
            if (contactType.stringValue.equals(value))
                return contactType;
        return ContactType.none;
    }

    public int get() {
        return intValue;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
