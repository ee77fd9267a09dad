package com.pelberen.sdk.models.location;

import android.location.Location;

/**
 * A platform Location with the indoor place it was taken in: the place name, the building and the
 * floor. A plain GPS fix has no name, building 0 and no floor.
 */
public class ExtendLocation extends Location {

    private String locationName;
    private int building;
    private Integer floor;

    public ExtendLocation(Location location) {
        this(location, null, 0, null);
    }

    public ExtendLocation(Location location, String locationName, int building, Integer floor) {
        super(location);
        this.locationName = locationName;
        this.building = building;
        this.floor = floor;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getBuilding() {
        return building;
    }

    public Integer getFloor() {
        return floor;
    }
}
