/*
 * Wraps one batch of users' presence updates for the event bus; the final field holds the list
 * passed in.
 */
package xmppevents;

import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;

import java.util.List;

/**
 * Presence updates of users.
 */
public class PresenceUpdateEvent {
    public final List<UserPelbeRenPresenceUpdate> updates;

    public PresenceUpdateEvent(List<UserPelbeRenPresenceUpdate> updates) {
        this.updates = updates;
    }
}
