/*
 * Gson-mapped alert payload holding title, description, severity, a list of media items and a
 * location, with plain accessors and a short text summary.
 */
package com.pelberen.sdk.models.interactionData;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlertData {
    @SerializedName("description")
    private String           description;
    /**
     * Starts as an empty Location, so getLocation returns an object on a freshly built alert;
     * setLocation or a JSON null can still replace it with null.
     */
    @SerializedName("location")
    private Location         location = new Location();
    @SerializedName("media")
    private List<MediaItem>  media;
    @SerializedName("severity")
    private int              severity;
    @SerializedName("title")
    private String           title;

    public String getDescription() {
        return description;
    }

    public Location getLocation() {
        return location;
    }

    public List<MediaItem> getMedia() {
        return media;
    }

    public int getSeverity() {
        return severity;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMedia(List<MediaItem> media) {
        this.media = media;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Summarizes only title, description and severity on three lines; location and media are left
     * out, and null strings print as "null".
     */
    @Override
    public String toString() {
        return "Alert Data\n" +
               "Title: " + title + "\n" +
               "Description: " + description + "\n" +
               "Severity: " + severity;
    }

}
