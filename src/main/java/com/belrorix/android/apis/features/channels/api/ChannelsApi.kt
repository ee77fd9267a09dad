/*
 * Declares the Retrofit endpoints for push-to-talk channel data: listing groups, fetching one
 * group's details and members, registering the user, creating, updating and deleting chats, and
 * finding an incident's channel. Each method is a suspend function that returns the raw Response,
 * so callers read the status code and body themselves. The defaults fill in the authorization
 * header and the organization id, and they are evaluated at each call, so the current values are
 * always sent.
 */
package com.belrorix.android.apis.features.channels.api

import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.channels.model.ChannelDetails
import com.belrorix.android.apis.features.channels.model.ChannelsResponse
import com.belrorix.android.apis.features.channels.model.ChatRequest
import com.belrorix.android.apis.features.channels.model.IncidentChannel
import com.belrorix.android.apis.features.channels.model.MembersResponse
import com.belrorix.android.apis.features.channels.model.RegistrationResponse
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ChannelsApi {
    /**
     * Lists the groups for the current organization.
     */
    @GET("organization/{org}/V2/PTT/groups")
    suspend fun getChannels(
        @Header("Authorization") authorization: String = HttpTransceiver.authorizationAttributes,
        @Path("org") org: Long = ConfigurationStore.getInstance().orgId,
    ): Response<ChannelsResponse>

    /**
     * channelType defaults to "department". entityId has no default, so callers that skip the
     * earlier defaults must pass it by name.
     */
    @GET("organization/{org}/V2/PTT/Groups/{channelType}/{entityId}")
    suspend fun getChannelDetails(
        @Header("Authorization") authorization: String = HttpTransceiver.authorizationAttributes,
        @Path("org") org: Long = ConfigurationStore.getInstance().orgId,
        @Path("channelType") channelType: String = "department",
        @Path("entityId") entityId: Long,
    ): Response<ChannelDetails>

    /**
     * The entity id is sent as the `id` query parameter.
     */
    @GET("V2/PTT/Channels/Members?id=")
    suspend fun getMembers(
        @Header("Authorization") authorization: String = HttpTransceiver.authorizationAttributes,
        @Query("id") id: Long,
    ): Response<MembersResponse>

    /**
     * Registration sends no request body; the organization comes only from the path.
     */
    @POST("organization/{org}/V2/PTT/Users/Register")
    suspend fun register(
        @Header("Authorization") authorization: String = HttpTransceiver.authorizationAttributes,
        @Path("org") org: Long = ConfigurationStore.getInstance().orgId,
    ): Response<RegistrationResponse>

    /**
     * Retrofit fills both {org} segments with the same org value.
     */
    @POST("V2/PTT/Chat/json/{org}/{org}")
    suspend fun createChat(
        @Header("Authorization") authorization: String = HttpTransceiver.authorizationAttributes,
        @Path("org") org: Long = ConfigurationStore.getInstance().orgId,
        @Body chatRequest: ChatRequest
    ): Response<Channel>

    /**
     * The chat is chosen by the `id` query parameter, and the body carries the new chat data.
     */
    @PUT("V2/PTT/Chat/json/{org}/{org}")
    suspend fun updateChat(
        @Header("Authorization") authorization: String = HttpTransceiver.authorizationAttributes,
        @Path("org") org: Long = ConfigurationStore.getInstance().orgId,
        @Query("id") id: Long,
        @Body chatRequest: ChatRequest
    ): Response<Channel>

    /**
     * With Response<Unit>, success is judged only by the status code, since the body is discarded.
     */
    @DELETE("V2/PTT/Chat/json/{org}/{org}")
    suspend fun deleteChat(
        @Header("Authorization") authorization: String = HttpTransceiver.authorizationAttributes,
        @Path("org") org: Long = ConfigurationStore.getInstance().orgId,
        @Query("id") id: Long
    ): Response<Unit>

    /**
     * Fetches the channel linked to a given incident within the organization.
     */
    @GET("organization/{org}/V2/PTT/groups/incident/{incidentId}")
    suspend fun getIncidentChannelId(
        @Header("Authorization") authorization: String = HttpTransceiver.authorizationAttributes,
        @Path("org") org: Long = ConfigurationStore.getInstance().orgId,
        @Path("incidentId") incidentId: Long
    ): Response<IncidentChannel>
}
