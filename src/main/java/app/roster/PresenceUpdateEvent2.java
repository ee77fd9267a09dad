package app.roster;

import com.pelberen.sdk.models.presence.Presence;
import java.util.Map;

/**
 * Contacts' XMPP presences, by contact id.
 */
public class PresenceUpdateEvent2 {
    public final Map<String, Presence> presences;

    public PresenceUpdateEvent2(Map<String, Presence> presences) {
        this.presences = presences;
    }
}
