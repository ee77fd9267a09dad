package com.pelberen.sdk.models.userProfile;

/**
 * The contact the account calls in an emergency.
 */
public class EmergencyContact {

    private String id;
    private String displayName;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
