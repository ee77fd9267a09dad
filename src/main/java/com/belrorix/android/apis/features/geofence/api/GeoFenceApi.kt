/*
 * Retrofit declarations for the geofence endpoints. Each call takes the Authorization header and
 * an organisation id.
 */
package com.belrorix.android.apis.features.geofence.api

import com.belrorix.android.apis.features.geofence.model.PolygonAlert
import com.belrorix.android.apis.features.policies.model.PolicyFullItemPayload

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

import retrofit2.Response

interface GeoFenceApi {

    /**
     * Both {org} placeholders are filled with the same org value. The Response<Unit> lets callers
     * check the HTTP status without a body.
     */
    @POST("Alerts/InsertPolygonAlert/json/{org}/{org}")
    suspend fun alert(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body alert: PolygonAlert
    ): Response<Unit>

    /**
     * Returns the parsed body directly, so a non-2xx reply throws instead of returning.
     */
    @GET("UserPolicies/Query/json/{org}/{org}")
    suspend fun get(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long
    ): PolicyFullItemPayload
}
