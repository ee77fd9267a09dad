package com.pelberen.sdk.models.location;

/**
 * A vector indoor map: its features and points of interest as JSON strings.
 */
public class MapVector extends IndoorMap {

    private String mapData;
    private String poi;

    public String getMapData() {
        return mapData;
    }

    public String getPoi() {
        return poi;
    }

    public void setMapData(String mapData) {
        this.mapData = mapData;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }
}
