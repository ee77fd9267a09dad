/*
 * Gson wrapper for the "Policies" array of a single-policy query, with a shortcut to its first
 * element.
 */
package com.belrorix.android.apis.features.policies.model

import com.google.gson.annotations.SerializedName

data class PolicyFullItemPayload(
    @SerializedName("Policies")
    val policies: List<PolicyFullItem>?
) {
    val firstOrNull: PolicyFullItem?
        get() = policies?.firstOrNull()

    companion object {
        val EMPTY = PolicyFullItemPayload(emptyList())
    }
}
