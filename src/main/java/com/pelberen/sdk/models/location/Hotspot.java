package com.pelberen.sdk.models.location;

/**
 * An indoor Wi-Fi hotspot as the server lists it: its two radio MACs, the place it stands in and
 * its location as a "lat,lon" string. validityTime, when positive, is how long a match holds.
 */
public class Hotspot {

    private String macAddress_2_4_gh;
    private String macAddress_5_gh;
    private String locationName;
    private String geoLocation;
    private int building;
    private Integer floor;
    private Integer validityTime;

    public String getMacAddress_2_4_gh() {
        return macAddress_2_4_gh;
    }

    public String getMacAddress_5_gh() {
        return macAddress_5_gh;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getGeoLocation() {
        return geoLocation;
    }

    public int getBuilding() {
        return building;
    }

    public Integer getFloor() {
        return floor;
    }

    public Integer getValidityTime() {
        return validityTime;
    }
}
