/*
 * Declares the Retrofit calls that cancel an active SOS, one for the CancelSOS2 route and one for
 * the older CancelSOS route. Both send a CancelSosRequest body and return only the raw HTTP
 * response.
 */
package com.belrorix.android.apis.model.panic.repository

import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.panic.model.CancelSosRequest
import com.belrorix.android.apis.model.transport.HttpTransceiver
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface CancelSosApi {
    /**
     * Both {org} segments get the same org id. The header and org defaults are read at each call,
     * so callers usually pass only the body.
     */
    @POST("Incident/CancelSOS2/json/{org}/{org}?ShowAssets=true")
    suspend fun cancelSos(
        @Header("Authorization") authorization: String = HttpTransceiver.authorizationAttributes,
        @Path("org") org: Long = ConfigurationStore.getInstance().orgId,
        @Body cancelSosRequest: CancelSosRequest
    ): Response<Unit>

    @POST("Incident/CancelSOS/json/{org}/{org}?ShowAssets=true")
    suspend fun cancelSosLegacy(
        @Header("Authorization") authorization: String = HttpTransceiver.authorizationAttributes,
        @Path("org") org: Long = ConfigurationStore.getInstance().orgId,
        @Body cancelSosRequest: CancelSosRequest
    ): Response<Unit>
}
