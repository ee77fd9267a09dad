/*
 * Declares the Retrofit call that posts a user's permission data for an organization. orgId fills
 * both {org} path segments.
 */
package com.belrorix.android.apis.features.permissions.api

import com.belrorix.android.apis.features.permissions.model.PermissionsData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface PermissionsApi {
    @POST("User/UpsertUser/json/{org}/{org}")
    suspend fun set(@Header("Authorization") auth : String, @Path("org") orgId: Long, @Body data: PermissionsData): Response<Unit>
}
