/*
 * Permission levels, each with a display string and an integer code. Lookups work in both
 * directions, with none as the fallback.
 */
package com.pelberen.sdk.models.contacts;

public enum Permission {
    none("none", -1), bot("Bot", 6), satelliteOneWay("satelliteOneWay", 7), satelliteTwoWay("satelliteTwoWay", 8),
    satellite("Satellite", 9), dispatcher("Dispatcher", 10);

    private String stringValue;
    private int intValue;

    Permission(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    /**
     * Code 6 returns bot, while a code with no constant, such as 0, falls through to none.
     */
    public static Permission fromValue(int value) {
        for (Permission contactType : values())
            if (contactType.intValue == value)
                return contactType;
        return Permission.none;
    }

    /**
     * Compares against the string value, which is capitalised for some constants, so "bot" maps to
     * none while "Bot" maps to bot.
     */
    public static Permission fromValue(String value) {
        for (Permission permission : values())
            if (permission.stringValue.equals(value))
                return permission;
        return Permission.none;
    }

    public int get() {
        return intValue;
    }

    @Override
    public String toString() {
        return stringValue;
    }
}
