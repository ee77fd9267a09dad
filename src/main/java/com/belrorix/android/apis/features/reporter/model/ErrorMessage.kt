/*
 * Describes an upsert error, with Gson mapping each PascalCase JSON key to a field and a companion
 * object holding one preset value.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class ErrorMessage(
    @SerializedName("UpsertIncidentErrorCode")
    val upsertIncidentErrorCode: Int,
    @SerializedName("DuplicatedIncidentCreatedTime")
    val duplicatedIncidentCreatedTime: String,
    @SerializedName("DuplicatedIncidentKindDesc")
    val duplicatedIncidentKindDesc: String,
    @SerializedName("IncidentKindIconUrl")
    val incidentKindIconUrl: String
) {
    companion object {
        /**
         * Data-class equality lets callers detect this value by comparing all four fields: code -1
         * and empty strings.
         */
        val empty = ErrorMessage(
            upsertIncidentErrorCode = -1,
            duplicatedIncidentCreatedTime = "",
            duplicatedIncidentKindDesc = "",
            incidentKindIconUrl = ""
        )
    }
}
