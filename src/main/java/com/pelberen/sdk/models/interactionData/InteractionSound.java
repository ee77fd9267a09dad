/*
 * Interaction sound names; toString returns the wire string, which for critical_splash uses a
 * hyphen.
 */
package com.pelberen.sdk.models.interactionData;

public enum  InteractionSound {
    ding("ding"), siren("siren"), splash("splash"),critical_splash("critical-splash");

    private final String value;

    InteractionSound(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
