/*
 * Immutable event carrying a channel-switch request, NEXT or PREV, with a Boolean enabled flag;
 * both are fixed at construction and only read.
 */
package com.pelberen.sdk.receivers.events;

public class ExternalChannelChangedEvent {
    public enum Direction {
        NEXT,
        PREV
    }

    private final Direction direction;
    private final Boolean enabled;

    public ExternalChannelChangedEvent(Direction direction, Boolean enabled) {
        this.direction = direction;
        this.enabled = enabled;
    }

    public Direction getDirection() {
        return direction;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
