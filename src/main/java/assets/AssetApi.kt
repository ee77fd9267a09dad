/*
 * Declares the Retrofit endpoints that fetch one asset's details and upsert its dynamic fields for
 * an organisation. Both URL templates use the `{org}` placeholder twice, so both path segments get
 * the same `orgId`. Query arguments left null are left out of the request. The defaulted flags are
 * sent as true, and `callSource` as "android", unless the caller overrides them.
 */
package assets

import com.belrorix.android.apis.subsystems.searchableassets.model.AssetFromData
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetQuery
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AssetApi {
    @GET("Assets/Query/json/{org}/{org}")
    suspend fun getAssetDetailsByAssetId(
        @Header("Authorization") authorization: String,
        @Path("org") orgId: Long,
        @Query("AssetId") assetId: Long?,
        @Query("AssetExternalId") assetExternalId: String?,
        @Query("CalcAssetActions") calcAssetActions: Boolean? = true,
        @Query("FilterByTypeConfig") filterByTypeConfig: Boolean? = true,
        @Query("callSource") callSource: String? = "android"
    ): AssetQuery

    @POST("DynamicFields/Upsert/json/{org}/{org}")
    suspend fun upsertDynamicFields(
        @Header("Authorization") authorization: String,
        @Path("org") orgId: Long,
        @Body assetFromData: AssetFromData
    ): Response<Unit>
}
