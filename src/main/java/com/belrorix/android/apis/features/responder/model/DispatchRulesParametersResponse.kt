/*
 * Gson maps three integer timing values from a dispatch-rules response; any absent key leaves its
 * field null, so code reading them needs a fallback.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DispatchRulesParametersResponse(
    @SerializedName(value = "SearchTimeInMin")
    val searchTimeInMin: Int?,
    @SerializedName(value = "WaitingTimeInMin")
    val waitingTimeInMin: Int?,
    @SerializedName(value = "SkipTimeInMin")
    val skipTimeInMin: Int?
)
