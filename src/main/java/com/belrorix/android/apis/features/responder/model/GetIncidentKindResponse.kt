/*
 * Pairs a Total count with the IncidentKind Items list, and either stays null when its key is
 * absent.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class GetIncidentKindResponse(
    @SerializedName("Total") val total: Int?,
    @SerializedName("Items") val items: List<IncidentKind>?
)
