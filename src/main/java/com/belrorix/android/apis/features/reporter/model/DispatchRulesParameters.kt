/*
 * Gson model holding three dispatch timing values, each counted in minutes as its JSON key states.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class DispatchRulesParameters(
    @SerializedName("SearchTimeInMin")
    val searchTimeInMin: Int,
    @SerializedName("WaitingTimeInMin")
    val waitingTimeInMin: Int,
    @SerializedName("SkipTimeInMin")
    val skipTimeInMin: Int,
) {
    companion object {
        /**
         * Placeholder with every field set to -1, so data class equality against empty tells it
         * apart from parsed rules.
         */
        val empty = DispatchRulesParameters(
            searchTimeInMin = -1,
            waitingTimeInMin = -1,
            skipTimeInMin = -1,
        )
    }
}
