/*
 * Three setting access levels with codes 0, 1 and 6; fromValue returns null for any other code,
 * such as 2 or 5.
 */
package com.pelberen.sdk.models.userProfile;

public enum SettingAccess {
    NoAccess(0), 
    PartialSettings(1), 
    AllSettings(6);

    private int value;

    SettingAccess(int value) {
        this.value = value;
    }

    public static SettingAccess fromValue(int number) {
        for (SettingAccess mode : values()) {
            if (mode.value == number) {
                return mode;
            }
        }
        return null;
    }

    public int get() { return this.value; }
}
