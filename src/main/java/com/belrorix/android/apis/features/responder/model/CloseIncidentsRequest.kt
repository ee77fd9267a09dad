package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Request payload for closing incidents.
 */
data class CloseIncidentsRequest(

    //region Request Fields
    @SerializedName("IncidentIds")
    val incidentIds: List<String>,

    @SerializedName("ClosedByUserId")
    val closedByUserId: Long?,

    @SerializedName("isCanceled")
    val isCanceled: Boolean,

    /**
     * Serialized as `IgnoreMondatoryFields`, spelled as the API expects.
     */
    @SerializedName("IgnoreMondatoryFields")
    val ignoreMandatoryFields: Boolean
    //endregion
)
