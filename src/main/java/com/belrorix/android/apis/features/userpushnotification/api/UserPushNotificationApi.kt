/*
 * Declares the Retrofit calls for a mobile user's push notifications: fetching the list, fetching
 * the count and posting an update body. Every call takes the Authorization header and organization
 * id as arguments, so callers must supply both on each request.
 */
package com.belrorix.android.apis.features.userpushnotification.api

import com.belrorix.android.apis.features.userpushnotification.model.ResponsePushNotification
import com.belrorix.android.apis.features.userpushnotification.model.UserUpdatePushNotifications

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UserPushNotificationApi {
    /**
     * The {org} placeholder appears twice in this path, and Retrofit fills both from the single
     * org argument.
     */
    @GET("User/GetUserPushNotifications/json/{org}/{org}")
    suspend fun getUserPushNotification(
        @Header("Authorization") authorization:String,
        @Path("org") org:Long,
        @Query("MobileUserId") mobileUserId:Long
    ): ResponsePushNotification


    /**
     * The response body is decoded as a bare Int, not as a wrapping object.
     */
    @GET("User/GetUserPushNotificationsCount/json/{org}/{org}")
    suspend fun getCountUserPushNotification(
        @Header("Authorization") authorization: String,
        @Path("org") org: Long,
        @Query("MobileUserId") userId: Long
    ): Int

    /**
     * With no return value, success is silent; a failed HTTP status surfaces to the caller as a
     * thrown exception.
     */
    @POST("User/UpdateUserPushNotification/json/{org}/{org}")
    suspend fun updateUserPushNotifications(
        @Header("Authorization") authorization:String,
        @Path("org") org:Long,
        @Body userUpdatePushNotifications: UserUpdatePushNotifications
    )
}
