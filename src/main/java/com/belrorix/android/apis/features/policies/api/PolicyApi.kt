package com.belrorix.android.apis.features.policies.api

import com.belrorix.android.apis.features.policies.model.PolicyFullItemPayload
import http.GetRequest
import http.LeSearchCallback
import http.PathParam
import http.QueryParam

interface PolicyApi {
    /**
     * The {org} placeholder appears twice in the path, and both are filled from the single org
     * argument.
     */
    @GetRequest("UserPolicies/Query/json/{org}/{org}")
    suspend fun getById(
        @LeSearchCallback("Authorization") authorization: String,
        @PathParam("org") org: Long,
        @QueryParam("policyid") policyId: String,
        @QueryParam("IncludeAccessControl") includeAccessControl: Boolean,
        @QueryParam("IncludeUserUpdateTypes") includeUserUpdateTypes: Boolean,
        @QueryParam("IncludeUserUpdatesTypesToReport") includeUserUpdatesTypesToReport: Boolean
    ): PolicyFullItemPayload
}
