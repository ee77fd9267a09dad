package xmppevents;

import com.pelberen.sdk.models.OrganizationProfile;

/**
 * The organization profile arrived from the server.
 */
public class OrganizationProfileEvent {
    public final OrganizationProfile profile;

    public OrganizationProfileEvent(OrganizationProfile profile) {
        this.profile = profile;
    }
}
