/*
 * Pairs an organization polygon id with its name, and Gson may leave either one null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class IncidentPolygon(
    @SerializedName("OrganizationPolygonId")
    val organizationPolygonId: Int?,
    @SerializedName("PolygonName")
    val polygonName: String?
)
