/*
 * Declares the Retrofit POST endpoint that sends an activation request as JSON, with an
 * authorization header and organization id, and decodes the reply.
 */
package com.belrorix.android.apis.features.triggers.api

import com.belrorix.android.apis.features.triggers.model.ActivateTriggersRequest
import com.belrorix.android.apis.features.triggers.model.ActivateTriggersResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ActivateTriggersApi {
    /**
     * One org argument fills both path segments.
     */
    @POST("UserPolicies/ActivateTriggers/json/{org}/{org}")
    suspend fun activateTriggers(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body activateTriggersRequest: ActivateTriggersRequest,
    ): ActivateTriggersResponse
}
