/*
 * Three indication choices keyed by codes 0 to 2, with fromValue turning a stored code back into
 * the constant.
 */
package com.pelberen.sdk.models;

public enum IncomingPttIndicationType {
    light_up_screen(0),
    open_app(1),
    none(2);

    private int value;

    private IncomingPttIndicationType(int value) {
        this.value = value;
    }

    public int get() {
        return this.value;
    }

    /**
     * Any code other than 0, 1 or 2 returns null, not none.
     */
    public static IncomingPttIndicationType fromValue(int value) {
        for (IncomingPttIndicationType indicationType : IncomingPttIndicationType.values()) {
            if (indicationType.value == value)
                return indicationType;
        }
        return null;
    }

    @Override
    public String toString() {
        return this.name();
    }
}
