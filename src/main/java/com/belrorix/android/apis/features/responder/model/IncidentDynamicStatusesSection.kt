/*
 * Wraps a nullable list of DynamicStatus entries read from the DynamicStatuses key.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class IncidentDynamicStatusesSection(
    @SerializedName("DynamicStatuses")
    val dynamicStatuses : List<DynamicStatus>?
)
