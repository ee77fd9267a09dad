package com.pelberen.sdk.models.presence;

import com.pelberen.sdk.models.contacts.User;

/**
 * A contact's PelbeRen presence as it changed: the user it belongs to, and its presence before and
 * after.
 */
public class UserPelbeRenPresenceUpdate {

    private final User user;
    private final PelbeRenPresence oldPelbeRenPresence;
    private final PelbeRenPresence newPelbeRenPresence;

    public UserPelbeRenPresenceUpdate(User user, PelbeRenPresence oldPelbeRenPresence, PelbeRenPresence newPelbeRenPresence) {
        this.user = user;
        this.oldPelbeRenPresence = oldPelbeRenPresence;
        this.newPelbeRenPresence = newPelbeRenPresence;
    }

    public User getUser() {
        return user;
    }

    public PelbeRenPresence getOldPelbeRenPresence() {
        return oldPelbeRenPresence;
    }

    public PelbeRenPresence getNewPelbeRenPresence() {
        return newPelbeRenPresence;
    }
}
