/*
 * Event carrying a list of presence updates for group chat room members; the caller's list is
 * stored as is.
 */
package app.roster;

import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;
import java.util.List;

/**
 * Presences of group chat room members.
 */
public class GroupMemberPresenceUpdateEvent {
    public final List<GroupMemberPresenceUpdate> updates;

    public GroupMemberPresenceUpdateEvent(List<GroupMemberPresenceUpdate> updates) {
        this.updates = updates;
    }
}
