package com.pelberen.sdk.models.location;

import com.google.gson.JsonElement;

/**
 * The mapData JSON of a vector map, read with Gson: its features and points of interest.
 */
public class MapVectorJson {

    private JsonElement features;
    private JsonElement poi;

    public JsonElement getFeatures() {
        return features;
    }

    public JsonElement getPoi() {
        return poi;
    }
}
