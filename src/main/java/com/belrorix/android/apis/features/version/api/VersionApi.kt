/*
 * Retrofit call that fetches an org's supported app versions, with the single org path value
 * filling both {org} placeholders.
 */
package com.belrorix.android.apis.features.version.api

import com.belrorix.android.apis.features.version.model.Versions
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface VersionApi {

    @GET("MobileApp/SupportedVersions/json/{org}/{org}")
    suspend fun getSupportedVersion(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long
    ): Versions
}
