/*
 * Retrofit interface that declares the responder feature's HTTP calls as suspend functions. Every
 * method takes the Authorization header value and an org number, which Retrofit substitutes into
 * both {org} placeholders, so the same id appears twice in the path. GET methods send their inputs
 * as query parameters. The POST methods other than uploadFile send a request object as the body,
 * and uploadFile sends a multipart part. Most methods return a parsed model, while uploadFile and
 * closeIncidents return Response<Unit>.
 */
package com.belrorix.android.apis.features.responder.api

import com.belrorix.android.apis.features.responder.model.Asset
import com.belrorix.android.apis.features.responder.model.AutoCompleteResponse
import com.belrorix.android.apis.features.responder.model.CloseIncidentsRequest
import com.belrorix.android.apis.features.responder.model.Coordinate
import com.belrorix.android.apis.features.responder.model.DynamicFieldResponse
import com.belrorix.android.apis.features.responder.model.GeneratePdfResponse
import com.belrorix.android.apis.features.responder.model.GetAssetLogsResponse
import com.belrorix.android.apis.features.responder.model.GetCheckListReponse
import com.belrorix.android.apis.features.responder.model.GetDistancesResponse
import com.belrorix.android.apis.features.responder.model.GetIncidentKindResponse
import com.belrorix.android.apis.features.responder.model.GetIncidentResponse
import com.belrorix.android.apis.features.responder.model.GetIncidentStatusesHistoryResponse
import com.belrorix.android.apis.features.responder.model.GetLockerItemResponse
import com.belrorix.android.apis.features.responder.model.GetOrganizationConfigurationsResponse
import com.belrorix.android.apis.features.responder.model.InsertFormRequest
import com.belrorix.android.apis.features.responder.model.InsertFormResponse
import com.belrorix.android.apis.features.responder.model.InsertInvalidScanningAlertRequest
import com.belrorix.android.apis.features.responder.model.InsertInvalidScanningAlertResponse
import com.belrorix.android.apis.features.responder.model.LockerReleaseRequest
import com.belrorix.android.apis.features.responder.model.LockerReleaseResponse
import com.belrorix.android.apis.features.responder.model.MissionTemplate
import com.belrorix.android.apis.features.responder.model.SetContactActionRequest
import com.belrorix.android.apis.features.responder.model.SetContactActionResponse
import com.belrorix.android.apis.features.responder.model.SetDynamicStatusRequest
import com.belrorix.android.apis.features.responder.model.SetDynamicStatusResponse
import com.belrorix.android.apis.features.responder.model.SetIncidentStatusRequest
import com.belrorix.android.apis.features.responder.model.SetIncidentStatusResponse
import com.belrorix.android.apis.features.responder.model.UploadSignatureRequest
import com.belrorix.android.apis.features.responder.model.UploadSignatureResponse
import com.belrorix.android.apis.features.responder.model.UpsertAssetRequest
import com.belrorix.android.apis.features.responder.model.UpsertCheckListRequest
import com.belrorix.android.apis.features.responder.model.UpsertCheckListResponse
import com.belrorix.android.apis.features.responder.model.UpsertDynamicFieldsRequest
import com.belrorix.android.apis.features.responder.model.UpsertDynamicFieldsResponse
import com.belrorix.android.apis.features.responder.model.UpsertIncidentRequest
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * For suspend methods whose return type is a model, Retrofit throws HttpException on a non-2xx
 * status. Methods declaring Response<Unit> instead hand back error statuses as ordinary values for
 * the caller to inspect.
 */
interface ResponderApi {

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for assetTypeIds
     * sends no assetTypeIds parameter. The org path value is a Long, while orgid travels
     * separately as an Int.
     */
    @GET("/redis/autocomplete_redis/json/{org}/{org}")
    suspend fun autoComplete(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("options") options: String,
        @Query("searchText") searchText: String,
        @Query("userid") userid: Long,
        @Query("orgid") orgId: Int,
        @Query("assetTypeIds") assetTypeIds: String?,
    ): List<AutoCompleteResponse>


    @POST("/Alerts/InsertInvalidScanningAlert/json/{org}/{org}")
    suspend fun insertInvalidScanningAlert(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body insertInvalidScanningAlertRequest: InsertInvalidScanningAlertRequest,
    ): InsertInvalidScanningAlertResponse

    @GET("/Assets/Query/json/{org}/{org}")
    suspend fun getAssetLogs(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("AssetId") assetId: Long,
        @Query("CalcAssetActions") calcAssetActions: Boolean,
    ): GetAssetLogsResponse

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root that the slash-prefixed endpoints use.
     */
    @POST("checklist/UpsertChecklistByUser/json/{org}/{org}")
    suspend fun upsertCheckList(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body upsertCheckListRequest: UpsertCheckListRequest,
    ): UpsertCheckListResponse

    @GET("/checklist/QueryChecklistByUserId/json/{org}/{org}")
    suspend fun getCheckList(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("IncidentID") incidentID: Long,
        @Query("UserId") userId: Long,
    ): GetCheckListReponse

    /**
     * This method shares the Query3 path with getLogIncident and asks for assets, info contacts
     * and the closed flag. It sends the id under the key incidentID, while getLogIncident sends
     * IncidentID.
     */
    @GET("incident/Query3/json/{org}/{org}")
    suspend fun getIncident(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("incidentID") incidentID: Long,
        @Query("ShowAssets") showAssets: Boolean,
        @Query("ShowInfoContacts") showInfoContacts: Boolean,
        @Query("assetCategory") assetCategory: Int,
        @Query("IsClosed") isClosed: Boolean,
    ): GetIncidentResponse

    /**
     * This is the same relative Query3 path as getIncident, but it requests comments in the order
     * given by CommentsOrderByDir. CommentSource defaults to null and is then left out of the URL.
     */
    @GET("incident/Query3/json/{org}/{org}")
    suspend fun getLogIncident(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("assetCategory") assetCategory: Int,
        @Query("IncidentID") incidentID: Long,
        @Query("ShowIncidentComments") showIncidentComments: Boolean,
        @Query("CommentsOrderByDir") commentsOrderByDir: Int,
        @Query("CommentSource") commentSource: Int? = null,
    ): GetIncidentResponse

    /**
     * The server's JSON array is parsed straight into a list, with no wrapper response type. Both
     * FormId and templateId are non-null Longs, so a value must be supplied for each.
     */
    @GET("/incident/GetDynamicFields/json/{org}/{org}")
    suspend fun getFormDynamicFields(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("incidentID") incidentID: Long,
        @Query("FormId") formId: Long,
        @Query("templateId") templateId: Long,
        @Query("dynamicFieldsSource") dynamicFieldsSource: Int,
    ): List<DynamicFieldResponse>

    @GET("/incident/QueryForms/json/{org}/{org}")
    suspend fun getIncidentForms(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("MissionId") missionId: Long,
    ): List<MissionTemplate>

    /**
     * The org number goes in the path as a Long, and orgid is sent again in the query as an Int.
     */
    @GET("/ui/GetOrganizationsConfigurations/json/{org}/{org}")
    suspend fun getOrganizationConfigurations(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("orgid") orgId: Int,
    ): List<GetOrganizationConfigurationsResponse>

    /**
     * incidentId is an Int here, unlike the Long incident ids used by the other methods. The
     * result is parsed into the same SetDynamicStatusResponse type that setDynamicStatus returns.
     */
    @GET("/incident/GetIncidentDynamicStatusForMobile/json/{org}/{org}")
    suspend fun getIncidentDynamicStatus(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("incidentId") incidentId: Int,
        @Query("userId") userId: Long,
    ): SetDynamicStatusResponse

    @GET("/IncidentKind/query/json/{org}/{org}")
    suspend fun getIncidentKind(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("ShowMissionKindTemplateDepartments") showMissionKindTemplateDepartments: Boolean,
        @Query("KindId") kindId: Int,
    ): GetIncidentKindResponse

    @GET("/User/IncidentStatusesHistory/json/{org}/{org}")
    suspend fun getIncidentStatusesHistory(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("IncidentID") incidentID: Long,
        @Query("UserID") userId: Long,
    ): GetIncidentStatusesHistoryResponse

    /**
     * The locker is looked up by a string Key, not a numeric id.
     */
    @GET("/Locker/Query/json/{org}/{org}")
    suspend fun getLockerItem(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("Key") key: String,
    ): GetLockerItemResponse

    /**
     * Retrofit turns each Coordinate into query text with a registered string converter, or with
     * toString when none exists. The Targets list produces one Targets parameter per element, in
     * list order.
     */
    @GET("/MobileApp/GetDistances/json/{org}/{org}")
    suspend fun getDistances(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("Source") source: Coordinate,
        @Query("Targets") targets: List<Coordinate>,
    ): GetDistancesResponse

    @POST("/Incident/InsertForm/json/{org}/{org}")
    suspend fun insertForm(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body insertFormRequest: InsertFormRequest,
    ): InsertFormResponse

    @POST("/Locker/Release/json/{org}/{org}")
    suspend fun releaseLocker(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body lockerReleaseRequest: LockerReleaseRequest,
    ): LockerReleaseResponse


    @Multipart
    @POST("/files/upload/json/{org}/{org}")
    suspend fun uploadFile(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Part file: MultipartBody.Part,
        @Query("clientImage") clientImage: Long,
    ): Response<Unit>

    /**
     * The result is parsed into UpsertDynamicFieldsResponse, the same type that
     * upsertDynamicFields returns.
     */
    @POST("/incident/Upsert/json/{org}/{org}")
    suspend fun upsertIncident(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body upsertIncidentRequest: UpsertIncidentRequest,
    ): UpsertDynamicFieldsResponse

    @POST("/incident/UpsertDynamicFields/json/{org}/{org}")
    suspend fun upsertDynamicFields(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body upsertDynamicFieldsRequest: UpsertDynamicFieldsRequest,
    ): UpsertDynamicFieldsResponse

    /**
     * The response body is parsed directly into an Asset model rather than a response wrapper.
     */
    @POST("/Assets/Upsert/json/{org}/{org}")
    suspend fun upsertAsset(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body upsertAssetRequest: UpsertAssetRequest,
    ): Asset


    @POST("/IncidentContactPersons/SetAction/json/{org}/{org}")
    suspend fun setContactAction(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body setContactActionRequest: SetContactActionRequest,
    ): SetContactActionResponse

    @POST("/user/SetMobileUserDynamicStatus/json/{org}/{org}")
    suspend fun setDynamicStatus(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body setDynamicStatusRequest: SetDynamicStatusRequest,
    ): SetDynamicStatusResponse

    /**
     * This method posts a converted request body to the UploadBase64 path instead of the multipart
     * form that uploadFile uses.
     */
    @POST("/Files/UploadBase64/json/{org}/{org}")
    suspend fun uploadSignature(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body uploadSignatureRequest: UploadSignatureRequest,
    ): UploadSignatureResponse

    /**
     * The path has no leading slash, so it resolves relative to the base URL's path, like
     * upsertCheckList and the Query3 calls.
     */
    @POST("Incident/SetIncidentStatus/json/{org}/{org}")
    suspend fun setIncidentStatus(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body setIncidentStatusRequest: SetIncidentStatusRequest,
    ): SetIncidentStatusResponse

    @POST("/Incident/CloseIncidents/json/{org}/{org}")
    suspend fun closeIncidents(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body closeIncidentsRequest: CloseIncidentsRequest,
    ): Response<Unit>

    /**
     * Only the incident id is sent, and the reply is parsed into GeneratePdfResponse rather than
     * returned as a raw byte stream.
     */
    @GET("/incident/GeneratePdf/json/{org}/{org}")
    suspend fun generatePdf(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("IncidentId") incidentID: Long,
    ): GeneratePdfResponse
}
