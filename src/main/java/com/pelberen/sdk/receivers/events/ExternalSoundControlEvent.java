/*
 * Immutable event carrying one sound-control request, PLUS, MINUS or TOGGLE, set once in the
 * constructor and read through its getter.
 */
package com.pelberen.sdk.receivers.events;

public class ExternalSoundControlEvent {
    public enum Direction {
        PLUS,
        MINUS,
        TOGGLE
    }

    private final Direction direction;

    public ExternalSoundControlEvent(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }
}
