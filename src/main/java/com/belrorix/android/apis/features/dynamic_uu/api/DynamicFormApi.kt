/*
 * Declares one Retrofit call that fetches the field records for a template, sending the token as
 * the Authorization header.
 */
package com.belrorix.android.apis.features.dynamic_uu.api

import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface DynamicFormApi {

    /**
     * The {org} placeholder appears twice, so the single org value fills both path segments.
     */
    @GET("DynamicFields/Query/json/{org}/{org}")
    suspend fun getFieldRecords(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("TemplateId") templateId: Int
    ): List<FieldRecordDeprecated>

}
