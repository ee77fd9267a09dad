/*
 * Lists media negotiation states of a call with integer codes.
 */
package com.pelberen.sdk.models.sip;

public enum MediaState {
    Audio(0),
    UpgradeRequest(1),
    TryingToUpgrade(2),
    Video(3),
    VideoPaused(4),
    ;

    private int value;

    /**
     * Returns null for codes outside 0 to 4.
     */
    public static MediaState fromValue(int value) {
        for (MediaState state : MediaState.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }

    MediaState(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public String toString() {
        return name();
    }
}
