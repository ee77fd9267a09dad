/*
 * Gson fills these two nullable fields from the IncidentId and PdfUrl JSON keys.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class GeneratePdfResponse(
    @SerializedName("IncidentId") val incidentId: Long?,
    @SerializedName("PdfUrl") val pdfUrl: String?
)
