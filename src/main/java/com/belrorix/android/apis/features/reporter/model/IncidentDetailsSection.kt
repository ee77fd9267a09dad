/*
 * Pairs an IncidentDetailsData with an isSos flag under JSON keys IncidentDetailsData and IsSos;
 * its empty placeholder reuses IncidentDetailsData.empty with isSos false.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class IncidentDetailsSection(
    @SerializedName("IncidentDetailsData")
    val incidentDetailsData: IncidentDetailsData,

    @SerializedName("IsSos")
    val isSos: Boolean = false
) {

    companion object {
        val empty = IncidentDetailsSection(
            incidentDetailsData = IncidentDetailsData.empty,
            isSos=false
        )
    }
}
