/*
 * Declares a Retrofit call that fetches a user's configuration records for one organization,
 * returned as a list of FieldRecord and read with an Authorization header.
 */
package com.belrorix.android.apis.features.config

import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Config API
 * Retrieve configurations
 */
interface ConfigApi {

    /**
     * The single org value fills both path segments, so org 42 requests
     * User/Configurations2/json/42/42; the three query parameters default to true, true and 5.
     */
    @GET("User/Configurations2/json/{org}/{org}")
    suspend fun getConfigurations(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("OrganizationConfigurations") organizationConfigurations: Boolean = true,
        @Query("CodeTableDataItems") codeTableDataItems: Boolean = true,
        @Query("CodeTableId") codeTableId: Int = 5
    ): List<FieldRecord>
}
