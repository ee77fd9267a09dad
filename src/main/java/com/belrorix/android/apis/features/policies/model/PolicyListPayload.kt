package com.belrorix.android.apis.features.policies.model

import com.google.gson.annotations.SerializedName

/**
 * The list of policies the user has access to, as the policies list query returns it.
 */
data class PolicyListPayload(
    @SerializedName("Policies")
    val policies: List<PolicyListItem>?
) {
    companion object {
        val EMPTY = PolicyListPayload(emptyList())
    }
}
