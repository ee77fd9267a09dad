package com.pelberen.sdk.models.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Abstract base shared by all map entities; subclasses copy it through the copy constructor below.
 */
public abstract class Entity {
    /**
     * Starts as an empty string, not null, so getId() on a freshly built object returns a non-null
     * value until it is set.
     */
    @SerializedName("id")
    private String id = "";
    @SerializedName("type")
    private String type;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("description")
    private String description;
    @SerializedName("createdBy")
    private String createdBy;
    @SerializedName("creatorId")
    private String creatorId;
    /**
     * The JSON key "updatedBy" differs from the field name; renaming the field keeps the wire
     * format, changing the key does not.
     */
    @SerializedName("updatedBy")
    private String updateBy;
    @SerializedName("creationTimestamp")
    private int creationTimestamp;
    /**
     * Read from the "updatedAt" key, not from a key matching the field name.
     */
    @SerializedName("updatedAt")
    private int updateTimestamp;

    public Entity() {
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public int getCreationTimestamp() {
        return this.creationTimestamp;
    }

    public String getCreatorId() {
        return this.creatorId;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public String getUpdateBy() {
        return this.updateBy;
    }

    public int getUpdateTimestamp() {
        return this.updateTimestamp;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreationTimestamp(int creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateTimestamp(int updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    /**
     * Copies every field one by one. All of them are strings or ints, so the copy shares no
     * mutable state with other.
     */
    public Entity(Entity other) {
        this.id = other.id;
        this.type = other.type;
        this.displayName = other.displayName;
        this.description = other.description;
        this.createdBy = other.createdBy;
        this.creatorId = other.creatorId;
        this.updateBy = other.updateBy;
        this.creationTimestamp = other.creationTimestamp;
        this.updateTimestamp = other.updateTimestamp;
    }
}
