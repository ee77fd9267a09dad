package xmppevents;

import com.pelberen.sdk.models.location.ExtendLocation;
import java.util.Map;

/**
 * Contacts' locations from their PelbeRen presence, by contact id.
 */
public class LocationsEvent {
    public final Map<String, ExtendLocation> locations;

    public LocationsEvent(Map<String, ExtendLocation> locations) {
        this.locations = locations;
    }
}
