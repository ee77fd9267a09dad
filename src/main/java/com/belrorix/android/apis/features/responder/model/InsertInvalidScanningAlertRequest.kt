/*
 * Gson request body carrying incident, template and form identifiers under capitalized JSON keys.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class InsertInvalidScanningAlertRequest(
    @SerializedName("IncidentId")
    val incidentId: Long,
    @SerializedName("TemplateId")
    val templateId: Long,
    @SerializedName("FormId")
    val formId: Long
)
