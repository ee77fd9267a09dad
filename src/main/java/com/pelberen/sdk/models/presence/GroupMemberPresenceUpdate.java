package com.pelberen.sdk.models.presence;

/**
 * The presence of one member of a group chat room, as the room reports it.
 */
public class GroupMemberPresenceUpdate {

    private final String memberId;
    private final Presence presence;

    public GroupMemberPresenceUpdate(String memberId, Presence presence) {
        this.memberId = memberId;
        this.presence = presence;
    }

    public String getMemberId() {
        return memberId;
    }

    public Presence getPresence() {
        return presence;
    }
}
