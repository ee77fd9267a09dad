/*
 * Carries group member presence updates; the final field keeps the caller's ArrayList instance
 * rather than a copy.
 */
package app.presence;

import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;

import java.util.ArrayList;

public class GroupPresenceList {

    public final ArrayList<GroupMemberPresenceUpdate> updates;

    public GroupPresenceList(ArrayList<GroupMemberPresenceUpdate> updates) {
        this.updates = updates;
    }
}
