/*
 * Gathers the app's feature repositories in one object and passes the Repo lifecycle on to them,
 * so one init or shutdown call starts or stops all of them. Each repository comes from Koin
 * lazily, and the list is built on first use, so Koin must be started before either method runs.
 */
package com.belrorix.android.apis.features

import com.belrorix.android.apis.features.channels.repo.ChannelsRepo
import com.belrorix.android.apis.features.config.DataStoreRepo
import com.belrorix.android.apis.features.dynamic.repo.FieldRecordRepo
import com.belrorix.android.apis.features.geofence.repo.GeoFenceRepo
import com.belrorix.android.apis.features.map.repo.SupervisorMapRepo
import com.belrorix.android.apis.features.permissions.repo.PermissionsRepo
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.features.quota.repo.QuotaRepo
import com.belrorix.android.apis.features.triggers.repo.ActivateTriggersRepo
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo
import com.belrorix.android.apis.features.version.repo.VersionRepo
import com.belrorix.android.apis.features.zoho.ZohoRepo
import com.belrorix.android.apis.ui.screens.dashboard.repo.DashboardRepo
import firebase.AppFirebaseRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object RepoRegistry : Repo, KoinComponent {
    /**
     * Each inject() delegate resolves its instance from Koin only when first read, which happens
     * when the repos list below is built.
     */
    private val policyRepo: PolicyRepo by inject()
    private val userUpdateRepo: UserUpdateRepo by inject()
    private val fieldRecordRepo: FieldRecordRepo by inject()
    private val activateTriggersRepo: ActivateTriggersRepo by inject()
    private val dashboardRepo: DashboardRepo by inject()
    private val geofenceRepo: GeoFenceRepo by inject()
    private val permissionsRepo: PermissionsRepo by inject()
    private val versionRepo: VersionRepo by inject()
    private val supervisorMapRepo: SupervisorMapRepo by inject()
    private val appFirebaseRepo: AppFirebaseRepo by inject()
    private val quotaRepo: QuotaRepo by inject()
    private val dataStoreRepo: DataStoreRepo by inject()
    private val zohoRepo: ZohoRepo by inject()
    private val channelsRepo: ChannelsRepo by inject()

    /**
     * Runs each repo's suspending init in turn on the caller's coroutine; if one throws, the loop
     * stops and later repos stay uninitialized.
     */
    override suspend fun init() {
        repos.forEach {
            it.init()
        }
    }

    /**
     * Uses the same order as init, not the reverse, so policyRepo shuts down first and
     * channelsRepo last; a throwing repo stops the rest.
     */
    override suspend fun shutdown() {
        repos.forEach {
            it.shutdown()
        }
    }

    // Repos are initialized and shut down one after another in this order.
    val repos: List<Repo> by lazy {
        // List order differs from field order: permissionsRepo comes before geofenceRepo.
        mutableListOf<Repo>().apply {
            add(policyRepo)
            add(userUpdateRepo)
            add(fieldRecordRepo)
            add(activateTriggersRepo)
            add(dashboardRepo)
            add(permissionsRepo)
            add(geofenceRepo)
            add(versionRepo)
            add(supervisorMapRepo)
            add(appFirebaseRepo)
            add(quotaRepo)
            add(dataStoreRepo)
            add(zohoRepo)
            add(channelsRepo)
        }
    }
}
