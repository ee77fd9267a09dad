package com.belrorix.android.apis.features.dynamic.api

import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Provides information needed for building the Dynamic Form.
 */
interface DynamicFormApi {

    /**
     * Get all field records
     *
     * @param authorization An authorization header
     * @param org organization identifier
     * @param templateId Template type records are associated to
     * @param objectId Parent id to associate records too
     * @param objectType Parent type to associate records too
     * @return A list of field records
     */
    @GET("DynamicFields/Query/json/{org}/{org}")
    suspend fun getFieldRecords(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("ObjectId") objectId: Long = -1,
        @Query("TemplateId") templateId: Int,
        @Query("ObjectType") objectType: Int? = 1
    ): List<FieldRecord>
}
