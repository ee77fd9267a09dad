/*
 * Retrofit suspend calls that fetch a user's status types and post a UserUpdateReport, each taking
 * the Authorization header from the caller.
 */
package com.belrorix.android.apis.features.updates.api

import com.belrorix.android.apis.features.updates.model.UserUpdateReport
import com.belrorix.android.apis.features.updates.model.UserUpdatesWrapper
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UserUpdateApi {
    /**
     * The one org argument fills both {org} segments, and a null isGeneric leaves that query
     * parameter out.
     */
    @GET("User/GetStatusesTypes/json/{org}/{org}")
    suspend fun getUserUpdates(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("userid") userId: Long,
        @Query("IsGeneric") isGeneric: Boolean? = true
    ): UserUpdatesWrapper

    /**
     * Returns nothing, and a non-2xx response throws HttpException.
     */
    @POST("user/SetMobileUserDynamicStatus/json/{org}/{org}")
    suspend fun setUserUpdate(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Body userUpdateReport: UserUpdateReport
    )

}
