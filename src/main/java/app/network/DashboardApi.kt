/*
 * Declares a Retrofit suspend call that fetches the dashboard data.
 */
package app.network

import com.belrorix.android.apis.ui.screens.dashboard.model.DashboardData
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface DashboardApi {

    /**
     * Both {org} placeholders take the same orgId, so 42 yields MobileHomeScreen/Query/json/42/42,
     * with UserId added as a query parameter.
     */
    @GET("MobileHomeScreen/Query/json/{org}/{org}")
    suspend fun fetchDashboard(
        @Header("Authorization") authHeader: String,
        @Path("org") orgId: Long,
        @Query("UserId") userOrgId: Long
    ): DashboardData
}
