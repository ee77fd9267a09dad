/*
 * Event carrying contacts' extended data keyed by contact id. The getter returns the same map the
 * constructor received, so it is neither copied nor wrapped.
 */
package app.roster;

import com.pelberen.sdk.models.userProfile.UserExtendedData;
import java.util.Map;

/**
 * Contacts' details from the extended roster, by contact id.
 */
public class UserExtendedDataMapEvent {
    private final Map<String, UserExtendedData> userExtendedData;

    public UserExtendedDataMapEvent(Map<String, UserExtendedData> userExtendedData) {
        this.userExtendedData = userExtendedData;
    }

    public Map<String, UserExtendedData> getUserExtendedData() {
        return userExtendedData;
    }
}
