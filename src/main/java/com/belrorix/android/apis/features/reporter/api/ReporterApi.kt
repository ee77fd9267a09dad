/*
 * Declares the Retrofit endpoints for incident reporting: incident kinds and submission,
 * organization settings, points of interest, dynamic form fields and the emergency call-center
 * number. Each method is a suspend call that takes the Authorization header value from its caller
 * plus the organization id, which Retrofit substitutes into both {org} segments of the path, so
 * one value fills the two. Responses are converted into the listed model types by the converter of
 * whichever Retrofit instance creates this interface.
 */
package com.belrorix.android.apis.features.reporter.api

import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.model.CallCenterData
import com.belrorix.android.apis.features.reporter.model.ClosestPoiResult
import com.belrorix.android.apis.features.reporter.model.IncidentReportRequest
import com.belrorix.android.apis.features.reporter.model.IncidentReportResponse
import com.belrorix.android.apis.features.reporter.model.IncidentType
import com.belrorix.android.apis.features.reporter.model.LegacyOrganizationsConfig
import com.belrorix.android.apis.features.reporter.model.PoiResults
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import androidx.annotation.Keep

interface ReporterApi {

    /**
     * mobileUserId travels as a query parameter next to the org path.
     */
    @GET("Incident/GetKinds/json/{org}/{org}")
    suspend fun getIncidentTypes(
        @Header("Authorization") authorization: String,
        @Path ("org")            org           : Long,
        @Query("mobileUserId")   mobileUserId  : Long,
    ): List<IncidentType>

    /**
     * The request object is serialized into the POST body by the configured converter and the
     * reply parsed into IncidentReportResponse.
     */
    @POST("Incident/Upsert/json/{org}/{org}")
    suspend fun reportIncident(
        @Header("Authorization")        authorization         : String,
        @Path ("org")                   org                   : Long,
        @Body                           incidentReportRequest : IncidentReportRequest
    ): IncidentReportResponse

    @GET("ui/GetOrganizationsConfigurations/json/{org}/{org}")
    @Keep
    suspend fun getOrganizationsConfigurations(
        @Header("Authorization") authorization: String,
        @Path ("org")            org: Long
    ): List<LegacyOrganizationsConfig>

    @GET("Poi/DynamicQuery2/json/{org}/{org}")
    suspend fun getPOI(
        @Header("Authorization")   authorization : String,
        @Path ("org")              org           : Long,
        @Query("poiId")            poiId         : Long
    ): PoiResults

    /**
     * Longitude is declared before latitude; each goes out under its own query key, so argument
     * order matters only to callers.
     */
    @GET("POI/ClosestPOI/json/{org}/{org}")
    suspend fun getClosestPOI(
        @Header("Authorization")   authorization : String,
        @Path ("org")              org           : Long,
        @Query("longitude")        longitude     : Double,
        @Query("latitude")         latitude      : Double
    ): ClosestPoiResult

    @GET("POI/Query/json/{org}/{org}")
    suspend fun getPOIs(
        @Header("Authorization")   authorization: String,
        @Path("org")               org: Long,
        @Query("limit")            limit: Long
    ): List<AddressResult>

    @GET("Incident/GetDynamicFields/json/{org}/{org}")
    suspend fun getFormFields(
        @Header("Authorization")   authorization       : String,
        @Path("org")               org                 : Long,
        @Query("templateId")       templateId          : Int,
        @Query("missionKindId")    missionKindId       : Long,
        @Query("dynamicFieldsSource")  dynamicFieldsSource : Int? = 2,
    ): List<FieldRecord>

    /**
     * The query keys are MobileUserID, Long and Lat exactly as written; a null longitude or lat
     * leaves that key out of the URL.
     */
    @GET("ControlCenter/EmergencyPhone/json/{org}/{org}")
    suspend fun getCallCenterData(
        @Header("Authorization") authorization     : String,
        @Path("org")             org               : Long,
        @Query("MobileUserID")   userId            : Long,
        @Query("Long")           longitude         : Double?,
        @Query("Lat")            lat               : Double?
    ): CallCenterData

}
