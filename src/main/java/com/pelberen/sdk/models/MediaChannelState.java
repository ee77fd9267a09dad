/*
 * Channel states with a label and an int code; each label equals its constant's name.
 */
package com.pelberen.sdk.models;

public enum MediaChannelState {
    Unknown("Unknown", -1),
    Active("Active", 0),
    Inactive("Inactive", 1),
    Muted("Muted", 2);

    private String stringValue;
    private int intValue;

    private MediaChannelState(String stringValue, int intValue) {
        this.stringValue = stringValue;
        this.intValue = intValue;
    }

    /**
     * Only lookup by code is offered; any code outside -1 to 2 returns null, while -1 returns
     * Unknown.
     */
    public static MediaChannelState fromValue(int intValue) {
        for (MediaChannelState mediaChannelState : MediaChannelState.values()) {
            if (mediaChannelState.intValue == intValue)
                return mediaChannelState;
        }
        return null;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }
}
