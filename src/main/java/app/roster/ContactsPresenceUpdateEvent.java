/*
 * Event holding contacts' presences keyed by contact id; the field is the caller's map itself.
 */
package app.roster;

import com.pelberen.sdk.models.presence.Presence;
import java.util.Map;

/**
 * Contacts' XMPP presences, by contact id.
 */
public class ContactsPresenceUpdateEvent {
    public final Map<String, Presence> presences;

    public ContactsPresenceUpdateEvent(Map<String, Presence> presences) {
        this.presences = presences;
    }
}
