package com.pelberen.sdk.models.location;

import com.google.gson.JsonElement;

/**
 * The mapData JSON of an image map, read with Gson: the image URL, its corners as [lat, lon]
 * pairs and its points of interest.
 */
public class MapImageJson {

    private String url;
    private double[][] coordinates;
    private JsonElement poi;

    public String getUrl() {
        return url;
    }

    public double[][] getCoordinates() {
        return coordinates;
    }

    public JsonElement getPoi() {
        return poi;
    }
}
