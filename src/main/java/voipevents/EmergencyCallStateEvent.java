package voipevents;

/**
 * The emergency call to the emergency contact: who it is and whether it is connected.
 */
public class EmergencyCallStateEvent {
    private final String contactId;
    private final String displayName;
    private final boolean connected;

    public EmergencyCallStateEvent(String contactId, String displayName, boolean connected) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.connected = connected;
    }

    public String getContactId() {
        return contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isConnected() {
        return connected;
    }
}
