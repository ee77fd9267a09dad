package com.pelberen.sdk.models.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Adds organization, severity and color to Entity. Unlike Entity, this class can be created
 * directly.
 */
public class MapEntity extends Entity {
    @SerializedName("organizationId")
    private String organizationId;
    @SerializedName("severity")
    private int severity;
    @SerializedName("color")
    private String color;

    public MapEntity() {
    }

    public String getColor() {
        return this.color;
    }

    public String getOrganizationId() {
        return this.organizationId;
    }

    public int getSeverity() {
        return this.severity;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    /**
     * Runs Entity's copy first, then its own three fields. Subclass copy constructors rely on this
     * chain.
     */
    public MapEntity(MapEntity other) {
        super(other);
        this.organizationId = other.organizationId;
        this.severity = other.severity;
        this.color = other.color;
    }
}
