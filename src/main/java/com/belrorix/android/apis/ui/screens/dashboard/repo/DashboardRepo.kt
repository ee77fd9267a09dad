/*
 * Serves dashboard data from a JSON file store under the key "data". When the store is empty, it
 * fetches from the backend through a lazily built Retrofit API and writes the result back to the
 * store. Reads and writes synchronize on the store object, so concurrent callers don't interleave.
 * shutdown cleans up the store.
 */
package com.belrorix.android.apis.ui.screens.dashboard.repo

import android.content.Context
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.storage.JsonFiles
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.ui.screens.dashboard.model.DashboardData
import app.network.DashboardApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DashboardRepo(context: Context) : Repo {
    /**
     * The Retrofit client is built on the first access to api, which delegates to this lazy, not
     * when the repository is constructed.
     */
    private val apiLazy = lazy { createApi() }
    private val dataStore = JsonFiles(context, "DashboardDataStore")

    suspend fun getDashboardData(): DashboardData? {
        // Once the store holds data, this returns it without contacting the backend; only
        // loadDashboardData forces a fresh request.
        return readCache() ?: loadDashboardData()
    }

    suspend fun loadDashboardData(): DashboardData? {
        val config = ConfigurationStore.getInstance()

        // A user id of 0 counts as no signed-in user, so the method returns null without a network
        // call or a cache write.
        return if (config.userDetails.userId == 0L) {
            null
        } else {
            // The cache is written only when the fetch returns; if it throws, the exception
            // propagates and the stored data stays as it was.
            api.fetchDashboard(
                HttpTransceiver.authorizationAttributes,
                config.orgId,
                config.userDetails.userId
            ).also { writeCache(it) }
        }
    }

    private val api: DashboardApi by apiLazy

    override suspend fun init() {
    }

    override suspend fun shutdown() {
        dataStore.cleanup()
    }

    private fun readCache(): DashboardData? {
        synchronized(dataStore) {
            return dataStore.getOrNull("data", DashboardData::class.java)
        }
    }

    private fun writeCache(data: DashboardData) = synchronized(dataStore) {
        dataStore.put("data", data)
    }

    companion object {
        /**
         * Creates an API instance to communicate with the backend
         *
         * @return [DashboardApi] An API instance to communicate with the backend.
         */
        private fun createApi(): DashboardApi =
            Retrofit.Builder()
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .setLenient().create()
                    )
                )
                .baseUrl(UriComposer().composeUrl() + "/")
                .build()
                .create(DashboardApi::class.java)
    }
}
