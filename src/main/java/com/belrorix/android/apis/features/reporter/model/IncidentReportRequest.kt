/*
 * Describes the JSON body sent to report an incident, which Gson writes out under the PascalCase
 * keys set by each @SerializedName. Nested section objects carry the incident details, contact
 * persons, assets and dynamic fields. Three nullable flags control automatic dispatch, caller
 * dispatch and the duplicate check.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class IncidentReportRequest(
    @SerializedName("IncidentID")
    val incidentID: Long? = null,
    @SerializedName("OrgID")
    val orgId: Long,
    @SerializedName("IncidentDetailsSection")
    val incidentDetailsSection: IncidentDetailsSection,
    @SerializedName("ContactPersonsSection")
    val contactPersonsSection: ContactPersonsSection,
    @SerializedName("AttachToAutomaticDispatch")
    val attachToAutomaticDispatch: Boolean? = false,
    @SerializedName("DispatchCallers")
    val dispatchCallers: Boolean? = false,
    @SerializedName("CheckForDuplication")
    val checkForDuplication: Boolean? = true,
    @SerializedName("AssetsSection")
    val assetsSection: AssetsSection?,
    @SerializedName("DynamicFieldsSection")
    val dynamicFieldsSection: DynamicFieldsSection?
) {
    companion object {
        /**
         * Uses the same flag values as the constructor defaults, sets orgId to -1 and takes each
         * section's own empty instance.
         */
        val empty = IncidentReportRequest(
            null,
            -1L,
            IncidentDetailsSection.empty,
            ContactPersonsSection.empty,
            false,
            false,
            true,
            AssetsSection.empty,
            DynamicFieldsSection.empty
        )
    }
}
