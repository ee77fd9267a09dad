/*
 * Gson body of the SOS query: the incident id and its lookup status.
 */
package com.belrorix.android.apis.features.sos.model

import com.google.gson.annotations.SerializedName

data class SosIncidentResponse(@SerializedName("IncidentId") val sosIncidentID: Long,
                               @SerializedName("Status") val status: Status)
