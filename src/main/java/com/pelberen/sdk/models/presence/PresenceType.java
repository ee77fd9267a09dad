package com.pelberen.sdk.models.presence;

/**
 * The user's availability as the contacts see it.
 */
public enum PresenceType {
    Connected,
    Disconnected,
    Dnd,
    Away,
    Offline
}
