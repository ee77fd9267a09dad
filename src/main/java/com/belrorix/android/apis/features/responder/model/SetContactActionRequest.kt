/*
 * Gathers the fields for setting a contact action on an incident, which Gson reads and writes
 * under the annotated keys, so renaming a property leaves the JSON unchanged.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * contactPersonId, actionTypeGenericId and contactKindID are nullable, while orgId, incidentID,
 * actionTypeName and assetId are non-null Kotlin types.
 */
data class SetContactActionRequest(
    @SerializedName("OrgID") val orgId: Int,
    @SerializedName("IncidentID") val incidentID: Long,
    @SerializedName("ContactPersonId") val contactPersonId: Int?,
    @SerializedName("ActionTypeGenericId") val actionTypeGenericId: Int?,
    @SerializedName("ActionTypeName") val actionTypeName: String,
    @SerializedName("ContactKindID") val contactKindID: Int?,
    @SerializedName("AssetId") val assetId: Long
)
