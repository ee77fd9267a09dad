/*
 * An immutable event for one transmission change. Each value is set once in the constructor and
 * read back through its getter, with no checks, so null ids or names pass through unchanged.
 */
package voipevents;

import com.pelberen.sdk.models.TransmissionType;

/**
 * A transmission on a contact or channel started, changed or ended: who is talking, under which
 * name, whether it is incoming, and its type.
 */
public class ContactTransmissionChangedEvent {
    private final String contactId;
    /**
     * Kept apart from contactId, and nothing here relates the two, so a receiver must compare them
     * itself.
     */
    private final String activeContactId;
    private final String displayName;
    private final boolean incoming;
    private final TransmissionType transmissionType;
    /**
     * Only stored here; nothing ties it to incoming or to the transmission type.
     */
    private final boolean sessionMute;

    /**
     * contactId and activeContactId are both Strings and come first in this order, so swapping
     * them still compiles.
     */
    public ContactTransmissionChangedEvent(String contactId, String activeContactId, String displayName, boolean incoming,
                                           TransmissionType transmissionType, boolean sessionMute) {
        this.contactId = contactId;
        this.activeContactId = activeContactId;
        this.displayName = displayName;
        this.incoming = incoming;
        this.transmissionType = transmissionType;
        this.sessionMute = sessionMute;
    }

    public String getContactId() {
        return contactId;
    }

    public String getActiveContactId() {
        return activeContactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public TransmissionType getTransmissionType() {
        return transmissionType;
    }

    public boolean isSessionMute() {
        return sessionMute;
    }
}
