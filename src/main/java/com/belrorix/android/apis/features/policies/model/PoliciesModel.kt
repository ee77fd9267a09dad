package com.belrorix.android.apis.features.policies.model

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData

import com.belrorix.android.apis.features.policies.api.PolicyFetchers
import com.belrorix.android.apis.features.policies.repo.PoliciesRepository
import com.belrorix.android.apis.features.proximity.intersections.Intersections
import com.belrorix.android.apis.features.proximity.intersections.common.IntersectionsConfig
import com.belrorix.android.apis.features.proximity.location.DistancingApi
import com.belrorix.android.apis.features.proximity.location.DistancingNotificationActions
import com.belrorix.android.apis.features.proximity.location.DistancingNotifications
import com.belrorix.android.apis.features.proximity.location.parseDistancingAction
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.configuration.datastructs.LocationPolicyData
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.configuration.fetchers.UserDetailsFetcher
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.LocationOverrideParams
import com.belrorix.android.apis.model.transport.HttpRc
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines

import json.JsonParser

import kotlinx.coroutines.runBlocking

import time.TimeUtil

class PoliciesModel private constructor (aContext: Context) {
    companion object {
        private val LOG_TAG = PoliciesModel::class.java.simpleName

        private var currentInstance: PoliciesModel? = null

        val instance get() = currentInstance

        /**
         * The context is used only when the first instance is created. Later calls return the
         * existing instance and ignore it.
         */
        fun get (context: Context): PoliciesModel {
            return instance ?: PoliciesModel(context).also {
                currentInstance = it
            }
        }

        fun reloadGeoFences () { launchUI {
        }}
    }

    // Tells the caller how to follow up on a handled user action, as returned by
    // calls like onUserNotificationAction.
    enum class DoFollowingAction {
        // Nothing further is required from the caller.
        Nothing,
        // Start the policy screen intent.
        StartPolicyScreen
    }

    /**
     * Represents the busy status of the policies model
     */
    enum class BusyStatus {
        /**
         * Can be assumed that policy model is idle.
         */
        Idle,
        /**
         * Can be assumed that policy model is busy.
         */
        Busy,
        /**
         * Model just uploaded locations to the back end.
         */
        UploadedLocations,
        /**
         * Model just uploaded bluetooth observations to the back end.
         */
        UploadedBt
    }

    /**
     * Last known report statuses of the user. Updated on refresh and when an exposure
     * notification action is handled.
     */
    val statuses = MutableLiveData<List<UserUpdates.UserUpdate>>()

    val liveData = MutableLiveData<PolicyDetails>()

    /**
     * Busy Status LiveData. Observers of this object will be notified of the state changes,
     * for example by handleReportStatus().
     */
    val busyLiveData = MutableLiveData<BusyStatus>()

    /**
     * The application context is kept, so this long-lived instance does not hold on to an
     * Activity.
     */
    private val context: Context = aContext.applicationContext
    private val repository = PoliciesRepository(context)
    private val intersectionsEngine = Intersections(context)

    private var alreadyRefreshed = false

    /**
     * The policy stays Unknown until the first refresh.
     */
    private var currentPolicy: FullPolicy = FullPolicy.Unknown

    // perform actions that will notify relevant sub systems that they need to re-engage
    private fun checkupCycle () {
        // The checkup runs only when the org configuration flag allows it.
        val enabled = ConfigurationStore.getInstance().
            orgConfigs.
            flagCheck(CommonConsts.OrgConfigs.SOCIAL_DISTANCING_POLICY_ENABLED)
        if (!enabled) {
            return
        }

        launchUI {
            // Download the latest data, then look for encounters.
            intersectionsEngine.downloadAllData(TimeUtil.minutes(10))
            val result = JMCoroutines.withBlocking { intersectionsEngine.analyse() }
            // Any entry returned by analyse counts as an exposure.
            val hasExposureResult = result.firstOrNull() != null

            if (hasExposureResult) {
                DistancingNotifications()
                    .notifyOnCrossMatch(context, true)
            }
        }
    }

    private fun hasPolicy () : Boolean {
        val checkPolicy = currentPolicy
        // A policy counts only when it is Valid and its item also passes its own validity check.
        return checkPolicy is FullPolicy.Valid && checkPolicy.policyItem.isValid()
    }

    /**
     * Updates livedata with the given policy.
     */
    private fun post (activePolicy: FullPolicy = currentPolicy) {
        liveData.postValue(PolicyDetails(activePolicy))
    }

    /**
     * This is a blocking routine for refreshing the current user policies.
     */
    @Synchronized
    private fun refreshSync (userPolicyId: String?) : PoliciesModel {
        // Check if the requirements to display policies in app are met,
        // based on application connectivity profile.
        // If not exit this function with a policy flagged none.
        if (!PermissionProfileResolver().isDisplayPolicyInApp()) {
            // Only the posted value becomes None here; currentPolicy keeps whatever it held
            // before.
            post(FullPolicy.None)
            return this
        }

        // Update the user list of policies the user has access to.
        val policies = PolicyFetchers().fetchList()
        // A null list leaves the previously stored list untouched.
        if (policies != null) {
            repository.userPolicies = policies
        }
        // A null or empty id skips the fetch, and the null branch below maps that case to None.
        val serverPolicy = if (!userPolicyId.isNullOrEmpty()) {
            PolicyFetchers().fetchProfileById(userPolicyId)
        } else {
            null
        }

        // Map the fetch result to the policy to use.
        val policyFromServer = when (serverPolicy) {
            // A policy was return. Use it.
            is PolicyFetchers.PolicyFetchResult.Success ->
                FullPolicy.Valid(serverPolicy.fullPolicy)

            // The backend returned an empty response: no policy is present.
            PolicyFetchers.PolicyFetchResult.Empty ->
                FullPolicy.None

            // An error occurred during refresh. Consider if a cached version is valid
            // and try to use this instead.
            is PolicyFetchers.PolicyFetchResult.Failure -> {
                // The cache lookup needs a policy id, so a failure without an id always ends as
                // Unknown.
                val fromCache =
                    if (!userPolicyId.isNullOrEmpty()) {
                        repository.policiesCache[userPolicyId]
                    } else {
                        null
                    }

                // Use a valid cached policy, otherwise the policy is unknown.
                if (fromCache != null && fromCache.isValid()) {
                    FullPolicy.Valid(fromCache)
                } else {
                    FullPolicy.Unknown
                }
            }

            // No policy id is set for the user.
            null ->
                FullPolicy.None
        }

        // Update the current policy variable with the new information.
        val savedState = setCurrentPolicy(policyFromServer, "refresh policy ${policyFromServer.getAsNullOrPolicy()?.policyDetails?.name}")
        post()

        // currentPolicy already equals policyFromServer at this point, because setCurrentPolicy
        // has just assigned it.
        ConfigurationStore.getInstance().updateGpsPolicyData(
            context,
            currentPolicy,
            true)

        // Notifications fire only after a first refresh has completed, so the startup load never
        // announces a change. The old and new policies are compared with !=, so equality of
        // FullPolicy decides whether a notification is sent.
        if (alreadyRefreshed && policyFromServer != savedState) {
            launchUI {
                val n = DistancingNotifications()
                val newPolicyName = policyFromServer.getAsNullOrPolicy()?.policyDetails?.name
                n.notifyOnPolicyChange(context, newPolicyName)
            }
        }

        // Update latest statuses on refresh.
        statuses.postValue(runBlocking { DistancingApi.
            queryStatusesAsync().await() }
        )

        // Admin configured policies for proximity.
        if (policyFromServer is FullPolicy.Valid) {
            // Missing admin values fall back to defaults. For example, a policy with no
            // mobileLocations gives a 15 minute overlap, a 10 meter distance and a 14 day
            // retention.
            Intersections.setConfig(
                IntersectionsConfig(
                    TimeUtil.minutes(
                        policyFromServer.policyItem.mobileLocations?.overlapTimeMin ?: 15),
                    policyFromServer.policyItem.mobileLocations?.distanceMeters ?: 10,
                    TimeUtil.days(
                        policyFromServer.policyItem.mobileLocations?.retentionPeriodDays ?: 14),
                    ConfigurationStore.getInstance().orgConfigs.get(CommonConsts.OrgConfigs.INTERSECTIONS_ALMANAC_URL)
                )
            )
        } else {
            // Any non-valid policy drops the proximity configuration.
            Intersections.invalidateConfig()
        }

        // Save repository.
        repository.save()

        // Mark that a refresh has been completed.
        alreadyRefreshed = true
        return this
    }

    /**
     * Returns the policy that was current before the swap, for change detection. Valid policies
     * are also written to the cache under their id, so a later fetch failure can reuse them. The
     * reason argument is not read.
     */
    private fun setCurrentPolicy(toPolicy: FullPolicy, reason: String? = null) : FullPolicy {
        val out = this.currentPolicy

        this.currentPolicy = toPolicy
        if (toPolicy is FullPolicy.Valid) {
            repository.policiesCache[toPolicy.policyItem.id] = toPolicy.policyItem
        }

        return out
    }

    /**
     * Sets a new policy for the user on the backend and applies the returned user details.
     * Returns true if the change was successful and applied to the system, and false otherwise.
     */
    private suspend fun setPolicy (context: Context, policyId: String) : Boolean {
        val policyChangeResult = DistancingApi.upsertNewPolicy(policyId)
        return if (policyChangeResult is HttpRc.Success) {
            val userDetailsJson = JsonParser(policyChangeResult.data).getJsonObject()
            val userDetails = UserDetails().fromJson(userDetailsJson)
            // Succeeds only when the returned details are valid and the store accepts them with a
            // non-null result.
            userDetails.isValid() && ConfigurationStore.getInstance().setUserDetails(context, userDetails, true) != null
        } else {
            false
        }
    }

    suspend fun cleanup () {
        JMCoroutines.withBlocking {
            repository.cleanup()
        }
        Intersections.invalidateConfig()
        // Clearing the instance makes the next get build a fresh model.
        currentInstance = null
    }

    fun handleReportStatus(userUpdate: UserUpdates.UserUpdate) {
        // Idle is posted as soon as reportStatusAsync returns.
        busyLiveData.postValue(BusyStatus.Busy)
        // Report the selected status to the backend.
        DistancingApi.reportStatusAsync(context, userUpdate)
        busyLiveData.postValue(BusyStatus.Idle)
    }

    /**
     * Initializes the model as an asynchronous routine.
     */
    suspend fun init() : PoliciesModel {
        // Do not perform init if the rules of connectivity preclude that from happening.
        if (!PermissionProfileResolver().isDisplayPolicyInApp()) {
            // When policies may not be shown, nothing is loaded and no location override is
            // registered.
            return this
        }

        // Load stored policies before refreshing them from the network.
        JMCoroutines.withBlocking {
            // Stored policies are loaded before the first refresh so that a failed fetch can still
            // fall back to a valid cached policy.
            repository.load()
        }

        // Refresh user policies.
        refresh()

        // Register with the location facade so the current policy's Android settings
        // override the location parameters for these setting types.
        val notificationInterests = setOf(
            LocationPolicyData.SettingType.SILENT,
            LocationPolicyData.SettingType.ROUTINE,
            LocationPolicyData.SettingType.ROUTINE_RESPONDER,
            LocationPolicyData.SettingType.ROUTINE_REPORTER
        )
        val facade = LocationFacade.get(context)
        facade.registerForPolicyOverride {
            // Returning null means no override, so setting types outside the set keep their own
            // parameters.
            if (!notificationInterests.contains(it)) { null }
            else {
                val whichparams = currentPolicy.getAsNullOrPolicy()?.locationTracking?.androidSpecific
                if (whichparams == null) {
                    null
                } else {
                    // The interval is given in minutes and passed on in seconds. For example, 5
                    // minutes becomes 300 seconds.
                    LocationOverrideParams(
                        TimeUtil.minutes(whichparams.intervalMinutes).toSeconds(),
                        LocationPolicyData.AccuracyType.fromMeters(whichparams.accuracy)
                    )
                }
            }
        }
        checkupCycle()
        return this
    }

    fun onUserNotificationAction (intent: Intent) : DoFollowingAction {
        // Retrieve the action from the intent then use when.
        when (val userAction = intent.parseDistancingAction()) {
            // Acquire the last statuses reported for the user.
            // If there are none, query them from the backend.
            is DistancingNotificationActions.ReportExposed -> launchUI {
                // Statuses already held are reused only when non-empty. Otherwise they are queried
                // and stored, so later actions can reuse them.
                val lastStatuses = statuses
                    .value
                    .takeIf { it?.isNotEmpty() ?: false }
                    ?: DistancingApi.
                    queryStatusesAsync().await().also {
                        statuses.postValue(it)
                    }

                // Find the exposed status.
                val exposedStatus = lastStatuses.find {
                    it.getStatusAction() == UserUpdates.UserUpdate.StatusAction.Exposed
                }

                // Report the user as being exposed.
                if (exposedStatus != null) {
                    DistancingApi.reportStatusAsync(context, exposedStatus)
                }

                // Dismiss the notification.
                DistancingNotifications()
                    .dismiss(context, userAction.notificationId)
            }
            is DistancingNotificationActions.DismissNotification -> {
                DistancingNotifications()
                    .dismiss(context, userAction.notificationId)
            }
            is DistancingNotificationActions.OpenPolicyScreen -> {
                DistancingNotifications()
                    .dismiss(context, userAction.notificationId)
                return DoFollowingAction.StartPolicyScreen
            }
            is DistancingNotificationActions.Checkup -> {
                checkupCycle()
            }
            else -> {
                // Invalid Action. Act as if it did nothing.
            }
        }

        return DoFollowingAction.Nothing
    }

    fun policyDetails () : PolicyDetails {
        return PolicyDetails(currentPolicy)
    }

    suspend fun refresh (forceRefreshUserDetails: Boolean = false) : PoliciesModel {
        // Force refresh of user details if requested.
        if (forceRefreshUserDetails) { JMCoroutines.withBlocking {
            // User details are refreshed first, so the refresh below reads the latest policy id.
            UserDetailsFetcher().refreshUserDetails(context)
        }
        }

        // Full reload of the user policies from the network.
        JMCoroutines.withBlocking {
            // A null or empty user policy id leads to a None policy.
            refreshSync(ConfigurationStore.getInstance().userDetails.userPolicyId)
        }
        return this
    }
}
