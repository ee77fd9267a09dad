/*
 * Tracks a user's group memberships, image, SOS first-time flag and presence. Attaching a
 * PelbeRenPresence through its setter rebuilds the presence statuses from its tags. Location and
 * the display presence type are then read from that object on demand. A fresh User has an empty
 * Presence and no PelbeRenPresence.
 */
package com.pelberen.sdk.models.contacts;

import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceStatus;
import com.pelberen.sdk.models.presence.PresenceType;
import com.pelberen.sdk.models.presence.TagItem;
import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.services.xmpp.Show;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * User contact. Its location and presence statuses come from the PelbeRenPresence.
 */
public class User extends Contact {
    private final ArrayList<Group> Groups = new ArrayList<>();
    private PelbeRenPresence pelbeRenPresence;
    private String Image;
    private Presence presence = new Presence();
    /**
     * Package-private and true when a User is created. Inside this class, only setInSosFirstTime
     * changes it.
     */
    boolean isInSosFirstTime = true;

    public User() {
        this.setType(ContactType.user);
    }

    /**
     * Builds a fresh set from the tags on every call and replaces the previous statuses, so
     * statuses from an earlier presence never linger. With no presence or no tags, the set is
     * empty. Because the collection is a HashSet, whether duplicate tags collapse into one entry
     * depends on how PresenceStatus defines equality.
     */
    private void convertTagsToPresenceStatuses() {
        HashSet<PresenceStatus> presenceStatusList = new HashSet<>();
        if (null != pelbeRenPresence && pelbeRenPresence.getTags() != null) {
            for (TagItem tagItem : pelbeRenPresence.getTags()) {
                presenceStatusList.add(new PresenceStatus(tagItem.getId(), tagItem.getValue(), tagItem.getTimer(),
                        tagItem.getTimestamp(), tagItem.getRefID()));
            }
        }
        presence.setPresenceStatuses(presenceStatusList);
    }

    public ArrayList<Group> getGroups() {
        return Groups;
    }

    public String getImage() {
        return Image;
    }

    /**
     * Ignores the location stored in Contact. It returns null until a PelbeRenPresence is set.
     */
    @Override
    public ExtendLocation getLocation() {
        if (pelbeRenPresence != null)
            return pelbeRenPresence.getLocation();
        else
            return null;
    }

    public Presence getPresence() {
        return presence;
    }

    /**
     * Maps presence for display. A Disconnected state is softened by the last PelbeRenPresence
     * availability.
     */
    public PresenceType getUserUiPresence() {
        switch (presence.getPresenceType()) {
            case Connected:
                return PresenceType.Connected;
            case Dnd:
                return PresenceType.Dnd;
            case Away:
                return PresenceType.Away;
            // For example, Disconnected with availability xa shows as Away, and with dnd shows as
            // Dnd. With any other availability, or with no PelbeRenPresence, it stays
            // Disconnected.
            case Disconnected:
                if (pelbeRenPresence != null) {
                    if (pelbeRenPresence.getAvailability() == Show.available || pelbeRenPresence.getAvailability() == Show.xa) {
                        return PresenceType.Away;
                    } else if (pelbeRenPresence.getAvailability() == Show.dnd) {
                        return PresenceType.Dnd;
                    }
                }
                return PresenceType.Disconnected;
        }
        // Reached for any presence type not listed above, which also displays as Disconnected.
        return PresenceType.Disconnected;
    }

    public PelbeRenPresence getPelbeRenPresence() {
        return pelbeRenPresence;
    }

    public boolean isInSosFirstTime() {
        return isInSosFirstTime;
    }

    public void setImage(String image) {
        Image = image;
    }

    public void setInSosFirstTime(boolean inSosFirstTime) {
        isInSosFirstTime = inSosFirstTime;
    }

    /**
     * Replaces the presence without reading the tags, so the next setPelbeRenPresence call
     * overwrites its statuses.
     */
    public void setPresence(Presence presence) {
        this.presence = presence;
    }

    public void setPelbeRenPresence(PelbeRenPresence pelbeRenPresence) {
        this.pelbeRenPresence = pelbeRenPresence;
        // Must run after the field assignment above, because the conversion reads the newly stored
        // presence.
        convertTagsToPresenceStatuses();
    }
}
