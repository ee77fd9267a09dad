/*
 * Keeps the user's current policy in memory and in a file cache, fetches it over HTTP and reports
 * changes to listeners. The in-memory value starts as Pending. init() runs a first update and runs
 * another whenever user details change, and the push handlers set a new or cleared policy id
 * before updating. update() fetches on an IO coroutine through get(), which also rewrites the
 * cache, then stores the result, passes it to the configuration store and fires the changed event
 * on the main thread. last() returns the in-memory policy, or the cached one while nothing has
 * been fetched yet.
 */
package com.belrorix.android.apis.features.policies.repo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.policies.api.PolicyApi
import com.belrorix.android.apis.features.policies.model.FullPolicy
import com.belrorix.android.apis.features.policies.model.PolicyDetails
import com.belrorix.android.apis.features.policies.model.PolicyFullItem
import com.belrorix.android.apis.features.proximity.location.DistancingNotifications
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.storage.FileStorage
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.callbacks.RunnableRegistrar
import com.belrorix.android.apis.utils.coroutines.launchUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * This class is implementing the policy control changes logic.
 */
class PolicyRepoImpl(val context: Context) : PolicyRepo, KoinComponent {

    /**
     * Pending means there is no answer yet: last() then reads the cache, and a failed fetch leaves
     * this value unchanged.
     */
    private var fullPolicy: FullPolicy = FullPolicy.Pending
    /**
     * One shared registrar, keyed by event name, holds the listeners for all three policy events
     * below.
     */
    private val policyRegistrar = CallbackRegistry.instance.register(
        POLICY_REGISTRAR,
        RunnableRegistrar::class.java
    ) as RunnableRegistrar
    /**
     * Built on first use, so the base URL is composed only when a request is made; the lenient
     * Gson lets the converter accept loosely formed JSON.
     */
    private val policyAPI by lazy {
        Retrofit.Builder()
            .addConverterFactory(
                GsonConverterFactory
                    .create(GsonBuilder().setLenient().create())
            )
            .baseUrl("${UriComposer().composeUrl()}/")
            .build()
            .create(PolicyApi::class.java)
    }

    //users update repo receives the user update types the policy asks to report
    private val userUpdateRepo: UserUpdateRepo by inject()

    /**
     * Posted on the UI thread; it is called only from the push path, after a new policy id is
     * reported.
     */
    private fun postPolicyChangedNotification() {
        launchUI {
            DistancingNotifications().notifyOnPolicyChanged(context)
        }
    }

    private fun postPolicyRemovedNotification() {
        launchUI {
            DistancingNotifications().notifyOnPolicyRemoved(context)
        }
    }

    /* reads the cached policy from file storage in a blocking way
    * */
    private fun readFromCache(): FullPolicy {
        // A missing file gives Pending rather than None, so last() cannot tell "no cache" from "no
        // policy yet".
        return FileStorage(context).readString(CACHE_KEY)?.let {
            gson.fromJson(it, PolicyFullItem::class.java)
        }?.let { FullPolicy.Valid(it) } ?: FullPolicy.Pending
    }

    //saves the resulted full policy in a blocking way in the cache
    private fun saveInCache() {
        // Written after each successful fetch in get(); the empty callback ignores the result of
        // the write.
        gson.toJson(fullPolicy.getAsNullOrPolicy())?.let {
            FileStorage(context).writeString(
                CACHE_KEY,
                it
            ) { }
        }
    }

    /** updates the full policy in an async way, used on init, on user details change and when a push arrives
    */
    private fun update(reason: String, policyId: String?) {
        // One Job links the IO work and the main-thread event posts, so listeners are called on
        // Main while the fetch and cache work run off it.
        val job = Job()
        val uiScope = CoroutineScope(job + Dispatchers.Main)
        CoroutineScope(job + Dispatchers.IO).launch {
            // A null id skips get() and yields null, which falls to the else branch and clears the
            // policy, as when a push removes it. An empty id reaches get() and comes back as None,
            // with the same result.
            policyId?.let { get(it) }.let { policy ->
                when (policy) {
                    is FullPolicy.Valid -> {
                        // The policy's report types go to the updates repo before the new value is
                        // published, so listeners see both together.
                        userUpdateRepo.setUserUpdates(PolicyDetails(policy).userUpdatesTypesToReport)
                        fullPolicy = policy
                        ConfigurationStore.getInstance().updateGpsPolicyData(context, fullPolicy, true)
                        uiScope.launch { policyRegistrar.call(POLICY_CHANGED_EVENT) }
                    }
                    // Pending here comes only from get() catching an error, so a network failure
                    // does not wipe a known policy.
                    FullPolicy.Pending -> {
                        // The request failed, so the current and cached policy are kept.
                    }
                    else -> {
                        //Shouldn't be in cache
                        FileStorage(context).delete(CACHE_KEY)
                        // Covers both None and null; the cache was deleted just before, so last()
                        // cannot restore the old policy.
                        fullPolicy = FullPolicy.None
                        ConfigurationStore.getInstance().updateGpsPolicyData(context, fullPolicy, true)
                        uiScope.launch { policyRegistrar.call(POLICY_CHANGED_EVENT) }
                    }
                }
            }
        }
    }

    /** updates the full policy made by policy Id
     */
    override suspend fun get(policyId: String?): FullPolicy {
        // True for null or "" (null != false, true != false), so no request is made without an id.
        return if ((policyId?.isEmpty() != false)) {
            FullPolicy.None
        } else runCatching {
            // Any exception in this block, including parsing and the cache write, is caught below
            // and turned into Pending, and fullPolicy is left as it was unless it had already been
            // reassigned.
            policyAPI.getById(
                authorization = HttpTransceiver.authorizationAttributes,
                org = ConfigurationStore.getInstance().orgId,
                policyId = policyId,
                includeAccessControl = true,
                includeUserUpdateTypes = true,
                includeUserUpdatesTypesToReport = true
            ).let { policies ->
                fullPolicy = policies.firstOrNull
                    ?.let { FullPolicy.Valid(it) } ?: FullPolicy.None
                // Saved before returning so the cache matches what get() reports; an empty list in
                // the response gives None.
                saveInCache()
                fullPolicy
            }
        }.getOrElse { FullPolicy.Pending }
    }

    /** gets the last policy to be follow
     */
    override fun last(): FullPolicy {
        // Example: before the first fetch ends, this returns the policy cached by an earlier run,
        // or Pending if there is none.
        return if (fullPolicy == FullPolicy.Pending) readFromCache() else fullPolicy
    }

    override suspend fun shutdown() {
        // Only the file is removed; the in-memory policy and the registered listeners stay.
        FileStorage(context).delete(CACHE_KEY)
    }

    override suspend fun init() {
        // The listener registered next runs update again with the id read at that moment, not the
        // one read here.
        update("Init", ConfigurationStore.getInstance().userDetails.userPolicyId)
        ConfigurationStore.getInstance().registrar.register("UserDetailsChangedEvent") {
            update("User details changed", ConfigurationStore.getInstance().userDetails.userPolicyId)
        }
    }

    /*
    * Called when a push reports the user's policy; ignored when it matches the current policy.
    * */
    override fun onReportedPolicyFromPush(policyId: String?) {
        val currentPolicy = last().getAsNullOrPolicy()
        // Example: with current id "a", a push of "b" triggers an update; a push of "a" or null
        // does nothing.
        if (currentPolicy?.id != policyId && policyId != null) {
            // The id is stored first, so a later user-details update reads the pushed id.
            ConfigurationStore.getInstance().userDetails.userPolicyId = policyId
            // The push event fires at once, before the fetch finishes; the changed event follows
            // only when update() completes.
            launchUI { policyRegistrar.call(POLICY_PUSH_CHANGED_EVENT) }
            update("onReportedPolicyFromPush", policyId)
            postPolicyChangedNotification()
        }
    }

    override fun onReportedRemovedPolicyFromPush() {
        // Clearing the id matches update(null), which drops the policy and deletes the cache.
        ConfigurationStore.getInstance().userDetails.userPolicyId = null
        launchUI { policyRegistrar.call(POLICY_PUSH_REMOVED_EVENT) }
        update("onReportedRemovedPolicyFromPush", null)
        postPolicyRemovedNotification()
    }

    /**
     * These listeners run on the main thread after each update that yields a valid or cleared
     * policy.
     */
    override fun registerChange(callbackObject: Runnable) {
        policyRegistrar.register(POLICY_CHANGED_EVENT, callbackObject)
    }

    override fun unregisterChange(callbackObject: Runnable) {
        policyRegistrar.unregister(POLICY_CHANGED_EVENT, callbackObject)
    }

    override fun registerPushChanged(callbackObject: Runnable) {
        policyRegistrar.register(POLICY_PUSH_CHANGED_EVENT, callbackObject)
    }

    override fun unregisterPushChanged(callbackObject: Runnable) {
        policyRegistrar.unregister(POLICY_PUSH_CHANGED_EVENT, callbackObject)
    }

    override fun registerPushRemoved(callbackObject: Runnable) {
        policyRegistrar.register(POLICY_PUSH_REMOVED_EVENT, callbackObject)
    }

    override fun unregisterPushRemoved(callbackObject: Runnable) {
        policyRegistrar.unregister(POLICY_PUSH_REMOVED_EVENT, callbackObject)
    }

    /**
     * The event names are the keys used both to fire events and to register listeners in the
     * shared registrar.
     */
    companion object {
        const val TAG = "PolicyRepo"

        private const val CACHE_KEY = "cache_policy"
        private const val POLICY_CHANGED_EVENT = "PolicyChangedEvent"
        private const val POLICY_PUSH_CHANGED_EVENT = "PolicyPushChangedEvent"
        private const val POLICY_PUSH_REMOVED_EVENT = "PolicyPushRemovedEvent"
        private const val POLICY_REGISTRAR = "PolicyRegistrar"

        private val gson: Gson = Gson()
    }
}
