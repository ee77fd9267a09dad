package com.pelberen.sdk.models.entities

import com.google.gson.annotations.SerializedName

/**
 * Adds organization, severity and color to Entity. Unlike Entity, this class can be created
 * directly.
 */
open class MapEntity : Entity {
    @SerializedName("organizationId")
    open var organizationId: String? = null
    @SerializedName("severity")
    open var severity: Int = 0
    @SerializedName("color")
    open var color: String? = null

    constructor() : super()

    /**
     * Runs Entity's copy first, then its own three fields. Subclass copy constructors rely on this
     * chain.
     */
    constructor(other: MapEntity) : super(other) {
        organizationId = other.organizationId
        severity = other.severity
        color = other.color
    }
}
