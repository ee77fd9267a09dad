/*
 * Fetches policies over HTTP without Retrofit. Each method builds a relative URL with toNfUrl
 * (whose #org markers and query pairs are expanded there), sends it through a fresh
 * HttpTransceiver, converts the reply with asHttpRc and parses the body with Gson. A single policy
 * comes back as a three-way PolicyFetchResult, while the list call collapses every failure to
 * null. The class holds no state, so calls need no particular order.
 */
package com.belrorix.android.apis.features.policies.api

import com.google.gson.Gson
import com.belrorix.android.apis.features.policies.model.PolicyFullItem
import com.belrorix.android.apis.features.policies.model.PolicyFullItemPayload
import com.belrorix.android.apis.features.policies.model.PolicyListPayload
import com.belrorix.android.apis.model.transport.HttpRc
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.asHttpRc
import com.belrorix.android.apis.model.transport.toNfUrl

class PolicyFetchers {

    /**
     * Separates a parsed policy, a reply that parsed but held no policy, and a transport or parse
     * error.
     */
    sealed class PolicyFetchResult {
        class Success(val fullPolicy: PolicyFullItem) : PolicyFetchResult()
        object Empty : PolicyFetchResult()
        class Failure(val exception: Exception) : PolicyFetchResult()
    }

    /**
     * Sends only the policyid and IncludeAccessControl query parameters. The other inclusion flags
     * that PolicyApi offers are left out.
     */
    fun fetchProfileById(id: String): PolicyFetchResult {
        val rcs = HttpTransceiver()
        val result = rcs.get(
            "UserPolicies/Query/json/#org/#org".toNfUrl(
                "policyid" to id,
                "IncludeAccessControl" to true.toString()
            )
        ).asHttpRc
        return when (result) {
            is HttpRc.Success -> {
                val data = result.data

                try {
                    // Only the first policy in the payload is used; any further entries are
                    // dropped.
                    val fullPolicy = Gson().fromJson(
                        data,
                        PolicyFullItemPayload::class.java
                    ).firstOrNull

                    // A null or empty "Policies" list gives Empty rather than Failure.
                    if (fullPolicy != null) {
                        PolicyFetchResult.Success(fullPolicy)
                    } else
                        PolicyFetchResult.Empty
                } catch (e: Exception) {
                    // Any parse error lands here, including the exception thrown when Gson returns
                    // null for a blank body and firstOrNull is then read on it.
                    PolicyFetchResult.Failure(e)
                }
            }
            is HttpRc.Failure -> PolicyFetchResult.Failure(result.exception)
        }
    }

    /**
     * Returns null on both a transport failure and a parse exception, so callers cannot tell the
     * two apart.
     */
    fun fetchList(): PolicyListPayload? {
        val rcs = HttpTransceiver()
        val getRc = rcs.get("UserPolicies/Policies/json/#org/#org".toNfUrl()).asHttpRc
        return when (getRc) {
            is HttpRc.Failure -> null
            is HttpRc.Success -> {
                try {
                    Gson().fromJson(getRc.data, PolicyListPayload::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    companion object {
        private const val LOG_TAG = "PoliciesFetcher"
    }
}
