/*
 * Immutable latitude and longitude pair, set once in the constructor with no range check.
 */
package com.pelberen.sdk.models.location;

public class LatLon {

    private final double lat;
    private final double lon;

    public LatLon(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
