/*
 * Gson-mapped reply to a status change, holding the StatusReportingId (in incidentID), an error
 * message, an error code and the incident id.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class SetIncidentStatusResponse(
    @SerializedName("StatusReportingId")
    val incidentID: Long,
    @SerializedName("ErrorMessage")
    val errorMessage: String,
    @SerializedName("StatusUpdateErrorCode")
    val statusUpdateErrorCode: Int,
    @SerializedName("IncidentId")
    val incidentId: Int
) {
    companion object {
        /**
         * Sentinel value with -1 ids and error code and an empty message.
         */
        val empty = SetIncidentStatusResponse(-1,"",-1,-1)
    }
}
