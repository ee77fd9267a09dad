package com.pelberen.sdk.models;

import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.Presence;

/**
 * A contact whose presence changed, with its presence after and before the change.
 */
public class UserPresenceUpdateModel {

    public final User user;
    public final Presence presence;
    public final Presence previousPresence;

    public UserPresenceUpdateModel(User user, Presence presence, Presence previousPresence) {
        this.user = user;
        this.presence = presence;
        this.previousPresence = previousPresence;
    }
}
