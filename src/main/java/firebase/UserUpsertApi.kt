/*
 * Retrofit endpoint for the upsert; the single org value fills both {org} segments of the path.
 */
package firebase

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface UserUpsertApi {
    @POST("User/UpsertUser/json/{org}/{org}")
    suspend fun upsertUser(@Header("Authorization") authorization: String, @Path("org") key: Long, @Body updateRequest: UserUpdateRequest): UserUpdateResponse
}
