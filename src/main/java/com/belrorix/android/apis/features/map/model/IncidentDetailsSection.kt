/*
 * Incident fields read through Gson from PascalCase JSON keys; AssignedId is the only nullable
 * field.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class IncidentDetailsSection(
    @SerializedName("IsSos")
    val isSos: Boolean,
    @SerializedName("IncidentId")
    val incidentId: Long,
    @SerializedName("OrgId")
    val orgId: Int,
    @SerializedName("AssignedId")
    val assignedId: String? = null
)
