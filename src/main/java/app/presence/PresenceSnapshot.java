/*
 * Holds presence updates keyed by string in a Hashtable, which synchronizes each access and
 * rejects null keys and values.
 */
package app.presence;

import com.pelberen.sdk.models.UserPresenceUpdateModel;

import java.util.Hashtable;

public class PresenceSnapshot {
    public final Hashtable<String, UserPresenceUpdateModel> presences;

    public PresenceSnapshot(Hashtable<String, UserPresenceUpdateModel> presences) {
        this.presences = presences;
    }
}
