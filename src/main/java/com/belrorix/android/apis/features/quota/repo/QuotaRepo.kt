/*
 * Keeps the user's quota list by fetching it once from the quota endpoint and caching it as JSON
 * in shared preferences. getQuota runs under one mutex: it tries the cache through restoreQuota,
 * otherwise calls the shared QuotaApi and stores a non-empty result with saveQuota. The cache and
 * the one-time warning flag are wiped when an instance is built and again on shutdown.
 */
package com.belrorix.android.apis.features.quota.repo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.quota.api.QuotaApi
import com.belrorix.android.apis.features.quota.model.QuotaItem
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class QuotaRepo(val context: Context): Repo, KoinComponent {

    companion object {
        private const val LOG_TAG       = "QuotaRepo"
        private const val USER_QUOTA_PROP = "userQuota"
        private const val USER_QUOTA_WARNING_PROP = "userQuotaWarning"

        /**
         * Built on first use and shared by every instance; the trailing slash lets Retrofit
         * resolve QuotaApi's relative paths under the composed URL.
         */
        private val quotaApi: QuotaApi by lazy {
            val gson = GsonBuilder().setLenient().create()

            Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(UriComposer().composeUrl() + "/")
                .build().create(QuotaApi::class.java)
        }
    }

    /**
     * pref is declared below and not yet set while this block runs, so a separate SPrefs on the
     * same name does the clearing.
     */
    init {
        // Clear the cached quota.
        SPrefs(context, LOG_TAG).clear()
    }

    private val mutex  = Mutex()
    private val gson   : Gson by inject()
    private val pref   = SPrefs(context, LOG_TAG)

    enum class QuotaType(val value: Int) {
        OpenIncident(1),
        SendMessage(2),
        None(-1);

        companion object {
            /**
             * Codes with no matching entry fall back to None, e.g. 2 gives SendMessage and 7 gives
             * None.
             */
            fun valueOf(type: Int) = when (type) {
                OpenIncident.value -> OpenIncident
                SendMessage.value  -> SendMessage
                else               -> None
            }
        }
    }

    private fun restoreQuota(): List<QuotaItem>? {
        val json = pref.getString(USER_QUOTA_PROP, null)
        return json?.let {
            val type = object: TypeToken<List<QuotaItem>>() {}.type
            gson.fromJson(it, type)
        }
    }

    fun saveQuota(quotaItems: List<QuotaItem>) {
        // An empty list is not cached, so the next getQuota asks the server again.
        if (quotaItems.isNotEmpty()) {
            pref.set(USER_QUOTA_PROP, gson.toJson(quotaItems))
        }
    }

    suspend fun getQuota(): List<QuotaItem>? {
        return mutex.withLock {
            try {
                // Returning from inside withLock still releases the lock before the cached list
                // goes back.
                restoreQuota()?.let {
                    return it
                }

                val result = quotaApi.getQuota(
                    HttpTransceiver.authorizationAttributes,
                    ConfigurationStore.getInstance().orgId
                )

                val list = result.items
                saveQuota(list)
                list
            } catch (e: Exception) {
                null
            }
        }
    }

    override suspend fun init() {}

    fun showAllowance(showAgain: Boolean): Boolean {
        // The first call only records that the warning was seen and returns false; later calls
        // return the inverse of showAgain, so false gives true.
        if (!pref.getBoolean(USER_QUOTA_WARNING_PROP, false)) {
            pref.set(USER_QUOTA_WARNING_PROP, true)
            return false
        }
        return !showAgain
    }

    override suspend fun shutdown() {
        pref.clear()
    }

}
