package com.belrorix.android.apis.features.quota.api

import com.belrorix.android.apis.features.quota.model.UserQuota
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * Both {org} segments in the path are filled from the single org argument.
 */
interface QuotaApi {

    /**
     * Gets a User Quota for the given organization, using the given auth token
     */

    @GET("Quota/QueryUserQuota/json/{org}/{org}")
    suspend fun getQuota(@Header("Authorization") authorization: String,
                         @Path("org") org: Long): UserQuota

}
