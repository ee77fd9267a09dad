/*
 * Refreshes user details, the bulk configuration and the GPS policy at the same time, but only
 * when IncommunicadoManager allows communication, and suspends until all three finish.
 */
package com.belrorix.android.apis.lifecycle.sequences

import android.content.Context

import com.belrorix.android.apis.model.configuration.fetchers.ConfigurationBulkFetcher
import com.belrorix.android.apis.model.configuration.fetchers.LocationPolicyFetcher
import com.belrorix.android.apis.model.configuration.fetchers.UserDetailsFetcher
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class RefreshConfigSequence(context: Context, type: SequenceType) :
    Sequence(context, type) {

    /**
     * A failure in any of the three fetches makes awaitAll throw, and Sequence.execute passes that
     * exception to handleError.
     */
    override suspend fun executeInternal() {
        // Only proceed if we're allowed to communicate right now.
        if (!IncommunicadoManager.canCommunicateNow(context)) return

        // Fetch user details, the bulk configuration and the GPS policy concurrently.
        val users = GlobalScope.async {
            UserDetailsFetcher().refreshUserDetails(context)
        }
        // These run in GlobalScope, not as children of the caller, so a failure in one fetch does
        // not cancel the other two.
        val configs = GlobalScope.async {
            ConfigurationBulkFetcher().fetchConfigs(context)
        }
        val gpsPolicy = GlobalScope.async {
            LocationPolicyFetcher(context).fetchGpsPolicy()
        }

        // Await the results
        awaitAll(users, configs, gpsPolicy)
    }

}
