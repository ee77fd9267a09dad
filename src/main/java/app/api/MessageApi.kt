/*
 * Declares the Retrofit endpoints for a visitor's messages: reading proactive and conversation
 * messages, posting a new one and marking one read. Each call is a suspend function that returns
 * the raw Retrofit Response, so callers check the HTTP status and unwrap the SalesIQRestResponse
 * themselves.
 */
package app.api

import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQRestResponse
import com.zoho.livechat.android.modules.messages.data.remote.responses.MessageResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageApi {

    /**
     * Kotlin fills in limit and from at the call site, so the request always carries both, 50 and
     * "bottom" unless the caller gives other values.
     */
    @GET("visitor/v2/{screen_name}/visitors/{zldt}/messages")
    suspend fun getProactiveMessages(
        @Path("screen_name") screenName: String,
        @Path("zldt") conversationId: String,
        @Query("limit") limit: Int = 50,
        @Query("from") from: String = "bottom"
    ): Response<SalesIQRestResponse<List<MessageResponse>>>


    /**
     * Retrofit leaves out a query parameter whose value is null, so fromTime or toTime can be
     * omitted to leave that end of the range open.
     */
    @GET("visitor/v2/{screen_name}/conversations/{conversation_id}/messages")
    suspend fun getConversationMessages(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Query("from") from: String,
        @Query("from_time") fromTime: Long?,
        @Query("to_time") toTime: Long?,
        @Query("limit") limit: Int,
    ): Response<SalesIQRestResponse<List<MessageResponse>>>

    /**
     * The body goes out as the caller built it, including its media type.
     */
    @POST("visitor/v2/{screen_name}/conversations/{conversation_id}/messages")
    suspend fun sendMessage(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Body body: RequestBody
    ): Response<SalesIQRestResponse<Unit>>

    @PUT("visitor/v2/{screen_name}/conversations/{conversation_id}/messages/{message_uid}/read")
    suspend fun markMessageRead(
        @Path("screen_name") screenName: String,
        @Path("conversation_id") conversationId: String,
        @Path("message_uid") messageId: String
    ): Response<SalesIQRestResponse<Unit>>
}
