/*
 * Declares the Retrofit endpoints the factory turns into a service: token requests and refreshes,
 * user, device, task, map and mute settings, event reports and reverse geocoding. Each method
 * returns an unexecuted Call, so the caller picks synchronous or queued execution. Most methods
 * take their headers from the caller as a map instead of fixed annotations. All of them pass
 * through the factory's interceptors, so failures may be reported, retried or refreshed before the
 * Call completes.
 */
package app.network2

import com.google.gson.JsonObject
import com.pelberen.sdk.models.AccessTokenResponse
import com.pelberen.sdk.models.MapJson
import com.pelberen.sdk.models.RefershResponse
import com.pelberen.sdk.models.SetMuteRequest
import com.pelberen.sdk.models.VersionModel
import com.pelberen.sdk.models.entities.TaskEntity
import com.pelberen.sdk.models.eventCollecting.EventCollectorData
import com.pelberen.sdk.models.location.Hotspot
import com.pelberen.sdk.models.userProfile.Account
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * The path has no leading slash, so it resolves against the base URL's path.
     */
    @GET("reverse.php")
    fun reverseGeocode(
        @Query("format") format: String,
        @Query("lat") latitude: String,
        @Query("lon") longitude: String
    ): Call<JsonObject>

    /**
     * Fields go in a form-encoded body. With body logging, the factory's filter matches it by
     * grant_type= and writes no part of it except a refresh_token value, so the password is not
     * logged.
     */
    @FormUrlEncoded
    @POST("token")
    fun requestToken(
        @HeaderMap header: Map<String, String>,
        @Field("grant_type") grant_type: String,
        @Field("username") userName: String,
        @Field("password") password: String,
        @Field("client_id") clientId: String,
        @Field("scope") scope: String
    ): Call<AccessTokenResponse>

    /**
     * A leading slash resolves against the host root, dropping any path in the base URL, unlike
     * token and reverse.php.
     */
    @GET("/groups/muted/")
    fun getMutedGroups(@HeaderMap header: Map<String, String>): Call<List<String>>

    @GET("/maps")
    fun getMaps(@HeaderMap header: Map<String, String>): Call<List<MapJson>>

    @GET("/task/{task_id}")
    fun getTask(
        @HeaderMap header: Map<String, String>,
        @Path("task_id") taskId: String
    ): Call<TaskEntity>

    @GET("/users/getMyProfile/")
    fun getMyProfile(@HeaderMap header: Map<String, String>): Call<Account>

    @GET("/general/version/{appName}")
    fun getVersion(
        @HeaderMap header: Map<String, String>,
        @Path("appName") appName: String
    ): Call<VersionModel>

    /**
     * The body is passed as Gson's JsonObject to the Gson converter; the response is read as a
     * JSONObject. url is the endpoint's full URL, which replaces the base URL.
     */
    @POST
    fun postJson(
        @Url url: String,
        @HeaderMap header: Map<String, String>,
        @Body body: JsonObject
    ): Call<JSONObject>

    /**
     * The array is sent as one JSON array body; Void means no response body is parsed.
     */
    @POST("/event_reporter/")
    fun postEvents(
        @HeaderMap header: Map<String, String>,
        @Body body: Array<EventCollectorData>
    ): Call<Void>

    @DELETE("/users/focus/{focusModeContactID}")
    fun clearFocusMode(
        @HeaderMap header: Map<String, String>,
        @Path("focusModeContactID") focusModeContactID: String
    ): Call<Void>

    @POST("/logoutDevice")
    fun logoutDevice(@HeaderMap header: Map<String, String>): Call<Void>

    /**
     * Posts to the same token endpoint as requestToken. The refresh_token field in the reply is
     * what the log filter writes without its signature part.
     */
    @FormUrlEncoded
    @POST("token")
    fun refreshToken(
        @HeaderMap header: Map<String, String>,
        @Field("grant_type") grant_type: String,
        @Field("client_id") clientId: String,
        @Field("refresh_token") refreshToken: String
    ): Call<RefershResponse>

    @POST("/users/assign/{contactId}/")
    fun assignContact(
        @HeaderMap header: Map<String, String>,
        @Path("contactId") contactId: String
    ): Call<Void>

    @POST("/device/myDevice")
    fun updateMyDevice(
        @HeaderMap header: Map<String, String>,
        @Body body: JsonObject
    ): Call<Void>

    /**
     * serviceType fills the first path segment, so one method reaches the mute endpoint of any
     * service.
     */
    @PUT("/{serviceType}/mute/{contactID}/")
    fun setMute(
        @HeaderMap header: Map<String, String>,
        @Path("serviceType") serviceType: String,
        @Path("contactID") contactID: String,
        @Body body: SetMuteRequest
    ): Call<Void>

    @GET("/indoor_hotspot")
    fun getIndoorHotspots(
        @HeaderMap header: Map<String, String>
    ): Call<List<Hotspot>>

    @PUT("/users/focus/{focusModeContactID}")
    fun setFocusMode(
        @HeaderMap header: Map<String, String>,
        @Path("focusModeContactID") focusModeContactID: String
    ): Call<Void>
}
