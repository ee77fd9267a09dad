package com.belrorix.android.apis.model.mission

import android.net.Uri
import android.util.LruCache
import com.belrorix.android.apis.model.mission.Query3CachedFetcher.RequestAttribute.AssetCategory
import com.belrorix.android.apis.model.mission.Query3CachedFetcher.RequestAttribute.CalcDistance
import com.belrorix.android.apis.model.mission.Query3CachedFetcher.RequestAttribute.ShowActiveUsersInIncident
import com.belrorix.android.apis.model.mission.Query3CachedFetcher.RequestAttribute.ShowAssets
import com.belrorix.android.apis.model.mission.Query3CachedFetcher.RequestAttribute.ShowIncidentContactPersons
import com.belrorix.android.apis.model.mission.Query3CachedFetcher.RequestAttribute.ShowIncidentDetails
import com.belrorix.android.apis.model.mission.Query3CachedFetcher.RequestAttribute.ShowLastIncidentComment
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import json.JsonParser
import app.lrucache.putIfNotNull
import time.Clock
import java.util.EnumMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Query3 incident data fetcher and, more importantly, cacher. Listens to server events on new /
 * changed incidents to invalidate on incident status change.
 *
 *
 * Use the desired SettingType to query to separate the cache items. This allows to query
 * only the fields necessary.
 *
 *
 * Anything command related should explicitly use the SettingType.RESPONDER which queries
 * all fields necessary to control the full incident lifecycle
 */
class Query3CachedFetcher {

    /**
     * Used to lock usage of a particular incidentId in the cache during
     * queryIncidentData() and queryRaw() so the fetch add itself wont be
     * overlapped by another concurrent add
     */
    private class LockHandle

    /**
     * Holds the data needed to support [Query3CachedFetcher.queryRaw] in addition to
     * [Query3ForIncident].
     */
    private data class CacheItem(val obj: Query3ForIncident) {

        /**
         * Each profile stores its own raw response, so a response fetched with one profile is
         * never returned by raw() for another.
         */
        private val rawData = EnumMap<SettingType, String?>(SettingType::class.java)
        /**
         * Set at construction and refreshed by every setRaw(), so getAge() measures time since the
         * last raw write.
         */
        private var timeStamp: Long = Clock.now()

        fun getAge(): Long {
            return Clock.elapsedSince(timeStamp)
        }

        fun raw(profile: SettingType) = rawData[profile]

        fun setRaw(profile: SettingType, data: String?) {
            this.rawData[profile] = data
            timeStamp = Clock.now()
        }

    }

    /**
     * At most five incidents are cached. Adding a sixth evicts the least recently used one, along
     * with all of its per-profile raw responses.
     */
    private val cache = LruCache<Long, CacheItem>(5)

    /**
     * Handles to the synchronisation objects used in [.queryIncidentData] to
     * allow for incident specific cache header locks.
     */
    private val lockSet = ConcurrentHashMap<Long, LockHandle?>()

    private val isInitialised = AtomicBoolean(false)

    /**
     * Possible settings presets used to query Query3. The preset also selects which
     * raw response is stored per item in the [Query3CachedFetcher.cache].
     */
    enum class SettingType {
        /**
         * Settings used by the responder, queries all incident fields
         */
        RESPONDER,

        /**
         * Settings used by Push messages
         */
        PUSH,

        /**
         * Settings used to query only the active members
         */
        ACTIVE_MEMBERS,
    }

    /**
     * Simple builder to create a new request string for Query3
     */
    class RequestAttributes(incidentId: Long, profile: SettingType) {

        /**
         * Url fragment used to by the [UriComposer] as the basis for the remaining query parts
         */
        val basePath: String = if (profile == SettingType.ACTIVE_MEMBERS) {
            "incident/DynamicQuery3/json/#org/#org"
        } else {
            "incident/Query3/json/#org/#org"
        }

        /**
         * mapOf keeps insertion order, so query parameters are appended in the order listed here.
         */
        private val attributes: Map<RequestAttribute, Any> = when (profile) {
            SettingType.RESPONDER -> {
                mapOf(
                        ShowIncidentDetails to true,
                        ShowActiveUsersInIncident to true,
                        ShowIncidentContactPersons to true,
                        ShowLastIncidentComment to true,
                        CalcDistance to false,
                        RequestAttribute.IncidentId to incidentId,
                        ShowAssets to true,
                        AssetCategory to 1)
            }

            SettingType.PUSH -> {
                mapOf(RequestAttribute.IncidentId to incidentId, ShowLastIncidentComment to true)
            }

            SettingType.ACTIVE_MEMBERS -> {
                mapOf(RequestAttribute.IncidentId to incidentId,
                        RequestAttribute.Profile to "IncidentUsersActiveInIncident"
                )
            }
        }

        /**
         * Convert the Query3 request parameters into a GET uri
         */
        internal fun toUri(): String {

            // Each value is sent via toString(), e.g. true becomes "true" and incidentId 42
            // becomes "42".
            var builder: Uri.Builder = UriComposer().appendPath(basePath)

            attributes.forEach {
                // 'it' is Key:Value pair
                builder = builder.appendQueryParameter(it.key.serverAttribute,
                        it.value.toString())
            }

            return builder.toString()
        }
    }

    /**
     * Possible query3 attributes
     *
     * @param serverAttribute Name of the query parameter appended to the request path.
     */
    enum class RequestAttribute(val serverAttribute: String) {
        ShowIncidentDetails("ShowIncidentDetails"),

        ShowActiveUsersInIncident("ShowActiveUsersInIncident"),

        ShowIncidentContactPersons("ShowIncidentContactPersons"),

        ShowLastIncidentComment("ShowLastIncidentComment"),

        CalcDistance("CalcDistance"),

        /**
         * 'IncidentId' to the request
         */
        IncidentId("IncidentId"),

        ShowAssets("ShowAssets"),

        AssetCategory("AssetCategory"),

        Profile("Profile");
    }

    /**
     * Initialise this class just one time, and instigate the required event handlers to manage
     * the underlying query behaviours
     */
    private fun firstInit() {
        // compareAndSet lets only one caller register, even when several queries start at once.
        if (isInitialised.compareAndSet(false, true)) {
            IncidentChangeRegistrar.register(this.onIncidentChangeListener)
        }
    }

    /**
     * Listen for any changes to the active incident map
     */
    private val onIncidentChangeListener: IncidentChangeRegistrar.OnIncidentChangeListener =
            object : IncidentChangeRegistrar.OnIncidentChangeListener {

                override fun onIncidentChange(eventType: IncidentChangeRegistrar.Event,
                                              incidentId: Long,
                                              statusId: Int) {
                    // Drop the cached item so the next query fetches it again
                    synchronized(lockHandleFor(incidentId)) {
                        invalidateForIncident(incidentId)
                    }
                }
            }

    private fun invalidateForIncident(incidentId: Long) {
        cache.remove(incidentId)
    }

    /**
     * Locate a lock handle for incidentId or create a new one
     */
    private fun lockHandleFor(incidentId: Long): LockHandle {
        // check if there was a previous one present, if none
        // then store a new one while holding the cache
        val prevLock = lockSet.putIfAbsent(incidentId, LockHandle())
        // putIfAbsent() returns the handle already mapped, or null when the new one was stored.
        // Either way callers for one incident synchronise on the mapped handle.
        return if (prevLock != null) {
            return prevLock
        } else {
            // ensure the value is not null
            lockSet[incidentId] ?: LockHandle()
        }
    }

    /**
     * Returns the cached incident data, or performs a blocking http transfer and caches the
     * parsed server response
     */
    fun queryIncidentData(incidentId: Long,
                          profile: SettingType = SettingType.PUSH,
                          forceLoad: Boolean = false): Query3ForIncident? {

        // Runs on every query, so the first query after shutdown() registers the listener again.
        firstInit()

        // Holding the per-incident lock across check, fetch and put keeps concurrent callers for
        // one incident from fetching twice. Different incidents still fetch in parallel.
        val lockHandle = lockHandleFor(incidentId)

        return synchronized(lockHandle) {
            // check existing hit
            val log = ArrayList<String>()

            // Removing the item makes cachedItem null below, so a fresh CacheItem is built and raw
            // responses of every profile are dropped.
            if (forceLoad) {
                log.add("Force-Invalidating")
                invalidateForIncident(incidentId)
            }

            val cachedItem = cache.get(incidentId)

            // For a RESPONDER settings query the cached item must have raw data sourced with the
            // same profile.
            val profileHasRaw = profile != SettingType.RESPONDER ||
                    !cachedItem?.raw(profile).isNullOrEmpty()

            // A hit needs a valid object (non-empty kind name and statusId > 0). RESPONDER also
            // needs its own raw response, so an item filled by a PUSH query is refetched with all
            // fields. PUSH and ACTIVE_MEMBERS accept any valid item, whichever profile filled it.
            if (cachedItem != null && cachedItem.obj.isValid && profileHasRaw) {
                log.add("Cache-hit")
                return cachedItem.obj
            }

            //  Perform a http request
            val retcode = HttpTransceiver().get(RequestAttributes(incidentId, profile).toUri())
            val innerIncidentJson = JsonParser(retcode.dataAsJson)
                    .getArrayParser("IncidentQueryResponses")
                    .getObjectAt(0)

            if (retcode.isSuccess) {
                // Reusing the existing item keeps raw responses of other profiles. fromJson()
                // overwrites the fields of obj in place.
                val cacheItem = cachedItem ?: CacheItem(Query3ForIncident())
                // fromJson() returns the same object, so result is cacheItem.obj.
                val result = cacheItem.obj.fromJson(innerIncidentJson)
                // Also refreshes the item's age used by queryRaw().
                cacheItem.setRaw(profile, retcode.data)
                // Stored again even when reused, since the item may have been evicted or
                // invalidated while the request ran.
                cache.putIfNotNull(incidentId, cacheItem)
                log.add("Cache-miss")
                result
            } else {
                // A failed request leaves the cache untouched, unless forceLoad already removed
                // the item.
                null
            }
        }
    }

    /**
     * Returns the raw server response for the incident and profile. A cached response is used
     * while it is not older than [ageThresholdMs], otherwise it is fetched through
     * [queryIncidentData].
     *
     * @param ageThresholdMs age the cache item can be
     * @return raw response data from instigated query or null otherwise
     */
    fun queryRaw(incidentId: Long,
                 profile: SettingType,
                 ageThresholdMs: Long = 3600000L): String? {

        val lockHandle = lockHandleFor(incidentId)

        synchronized(lockHandle) {
            // check existing hit

            val cachedItem = cache.get(incidentId)

            // If there is no item cached, or it is too old, ensure its evicted
            // then return null
            if (cachedItem == null || cachedItem.getAge() > ageThresholdMs) {
                // A stale item is removed entirely, so the fetch below builds a new one. The
                // default threshold 3600000 ms is one hour.
                invalidateForIncident(incidentId)
                null
            } else {
                cachedItem
            }

        }?.raw(profile)?.let {
            // A fresh raw response for this profile is returned without any request.
            return it
        }

        // Support the scenario where the raw response data could be inject through
        // queryIncidentData() and still be valid
        queryIncidentData(incidentId, profile)

        // Read again after the lock is released. This is null if the fetch failed or the item was
        // removed in between.
        return cache.get(incidentId)?.raw(profile)
    }

    companion object {

        private const val LOG_TAG = "Query3Cache"

        /**
         * Unregisters the incident change listener and clears the cache
         */
        fun shutdown() {
            // Accessing instance creates the singleton if it does not exist yet.
            IncidentChangeRegistrar.remove(instance.onIncidentChangeListener)
            instance.isInitialised.set(false)
            // lockSet is left as is, and the cache refills on the next query.
            instance.cache.evictAll()
        }

        /**
         * Created once on first access. lazy is synchronised by default.
         */
        val instance: Query3CachedFetcher by lazy { Query3CachedFetcher() }
    }

}
