/*
 * Gson maps a record keyed by _id that groups Asset items with organization and incident ids.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a missing key leaves null.
 */
data class AssetsSection(
    @SerializedName("_id")
    val id: String?,

    @SerializedName("Assets")
    val assets: List<Asset>?,

    @SerializedName("OrganizationId")
    val organizationId: Int?,

    @SerializedName("IncidentId")
    val incidentId: Long?
)
