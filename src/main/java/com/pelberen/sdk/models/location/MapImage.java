package com.pelberen.sdk.models.location;

import java.util.List;

/**
 * An image indoor map: the image URL, the corner coordinates it is laid on and its points of
 * interest as a JSON string.
 */
public class MapImage extends IndoorMap {

    private String url;
    private String poi;
    private List<LatLon> coordinates;

    public String getUrl() {
        return url;
    }

    public String getPoi() {
        return poi;
    }

    public List<LatLon> getCoordinates() {
        return coordinates;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setCoordinates(List<LatLon> coordinates) {
        this.coordinates = coordinates;
    }
}
