/*
 * Declares a Retrofit endpoint that loads one policy by id for an organization and parses the
 * reply into a PolicyFullItemPayload; being a suspend function, it must be called from a
 * coroutine.
 */
package com.belrorix.android.apis.features.policies.api

import com.belrorix.android.apis.features.policies.model.PolicyFullItemPayload
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface PolicyApi {
    /**
     * Both {org} placeholders in the path are filled from the single org argument.
     */
    @GET("UserPolicies/Query/json/{org}/{org}")
    suspend fun getById(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("policyid") policyId: String,
        @Query("IncludeAccessControl") includeAccessControl: Boolean,
        @Query("IncludeUserUpdateTypes") includeUserUpdateTypes: Boolean,
        @Query("IncludeUserUpdatesTypesToReport") includeUserUpdatesTypesToReport: Boolean
    ): PolicyFullItemPayload
}
