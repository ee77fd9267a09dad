package com.pelberen.sdk.models.entities

import com.google.gson.annotations.SerializedName

/**
 * Abstract base shared by all map entities; subclasses copy it through the copy constructor below.
 * Its properties are open so that a Kotlin entity (TaskEntity) can map them onto its own fields.
 */
abstract class Entity() {
    /**
     * Starts as an empty string, not null, so getId() on a freshly built object returns a non-null
     * value until it is set.
     */
    @SerializedName("id")
    open var id: String? = ""
    @SerializedName("type")
    open var type: String? = null
    @SerializedName("displayName")
    open var displayName: String? = null
    @SerializedName("description")
    open var description: String? = null
    @SerializedName("createdBy")
    open var createdBy: String? = null
    @SerializedName("creatorId")
    open var creatorId: String? = null
    /**
     * The JSON key "updatedBy" differs from the field name; renaming the field keeps the wire
     * format, changing the key does not.
     */
    @SerializedName("updatedBy")
    open var updateBy: String? = null
    @SerializedName("creationTimestamp")
    open var creationTimestamp: Int = 0
    /**
     * Read from the "updatedAt" key, not from a key matching the field name.
     */
    @SerializedName("updatedAt")
    open var updateTimestamp: Int = 0

    /**
     * Copies every field one by one. All of them are strings or ints, so the copy shares no
     * mutable state with other.
     */
    constructor(other: Entity) : this() {
        id = other.id
        type = other.type
        displayName = other.displayName
        description = other.description
        createdBy = other.createdBy
        creatorId = other.creatorId
        updateBy = other.updateBy
        creationTimestamp = other.creationTimestamp
        updateTimestamp = other.updateTimestamp
    }
}
