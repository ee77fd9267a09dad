/*
 * Gson request body that saves one DynamicFieldsSection for an incident, keyed by an Int
 * organization id and a Long incident id.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class UpsertDynamicFieldsRequest(
    @SerializedName("OrgID")
    val orgId: Int,
    @SerializedName("IncidentID")
    val incidentId: Long,
    @SerializedName("DynamicFieldsSection")
    val dynamicFieldsSection: DynamicFieldsSection,
)
