package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName
import java.sql.Date

/**
 * Error message from upsert incident response.
 */
data class UpsertIncidentErrorMessage(
    @SerializedName("UpsertIncidentErrorCode")
    val upsertIncidentErrorCode: Int?,
    @SerializedName("DuplicatedIncidentCreatedTime")
    val duplicatedIncidentCreatedTime: Date?,
    @SerializedName("DuplicatedIncidentKindDesc")
    val duplicatedIncidentKindDesc: String?,
    @SerializedName("IncidentKindIconUrl")
    val incidentKindIconUrl: String?
)
