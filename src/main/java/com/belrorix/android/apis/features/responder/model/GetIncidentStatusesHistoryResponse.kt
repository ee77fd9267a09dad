/*
 * Wraps the list that Gson reads from the "MobileUsersMissionsStatuses" key, which is null when
 * that key is absent.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class GetIncidentStatusesHistoryResponse(
    @SerializedName("MobileUsersMissionsStatuses")
    val mobileUsersMissionsStatuses: List<MobileUsersMissionsStatus>?
)
