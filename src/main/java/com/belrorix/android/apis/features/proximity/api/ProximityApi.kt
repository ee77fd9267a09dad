/*
 * Declares a Retrofit POST that sends a form-encoded string body with an Authorization header. The
 * same org value fills both {org} path segments, and the user id is sent as the m_userId query
 * parameter.
 */
package com.belrorix.android.apis.features.proximity.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ProximityApi {
    @POST("user/SendUserEmail/json/{org}/{org}")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    suspend fun sendEmailMsg(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("m_userId") userId: Long,
        @Body body: String
    ): Response<Unit>
}
