/*
 * Retrofit endpoint that looks up the SOS incident for an origin id within an organisation.
 */
package com.belrorix.android.apis.features.sos.api

import com.belrorix.android.apis.features.sos.model.SosIncidentResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface SosApi {
    /**
     * Both path segments are filled from the one org argument.
     */
    @GET("Incident/querySOS/json/{org}/{org}")
    suspend fun getQuerySos(@Header("Authorization") authorization: String?,
                         @Path("org") org: Long,
                         @Query("OriginId") originId: String?): Response<SosIncidentResponse>
}
