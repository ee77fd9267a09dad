package com.pelberen.sdk.models;

import android.location.Location;

/**
 * The organization settings the SDK reads from the organization profile element: the PTT time
 * limit in seconds (0 for none) and the location used when the device has none of its own.
 */
public class OrganizationProfile {

    private final Long pttTime;
    private final Location organizationDefaultLocation;

    public OrganizationProfile(Long pttTime, Location organizationDefaultLocation) {
        this.pttTime = pttTime;
        this.organizationDefaultLocation = organizationDefaultLocation;
    }

    public Long getPttTime() {
        return pttTime;
    }

    public Location getOrganizationDefaultLocation() {
        return organizationDefaultLocation;
    }
}
