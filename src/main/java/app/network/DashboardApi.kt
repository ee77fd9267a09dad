package app.network

import com.belrorix.android.apis.ui.screens.dashboard.model.DashboardData
import lu.f_2
import lu.i_2
import lu.s_2
import lu.t_2

interface DashboardApi {

    /**
     * The path names {org} twice; both take the one value bound as "org".
     */
    @f_2("MobileHomeScreen/Query/json/{org}/{org}")
    suspend fun fetchDashboard(
        @i_2("Authorization") authHeader: String,
        @s_2("org") orgId: Long,
        @t_2("UserId") userOrgId: Long
    ): DashboardData
}
