/*
 * Tracks the user's work status and preparedness level in one process-wide instance, persists both
 * in Prefs and keeps the server's availability id in step. initIfNeeded must run first: it stores
 * the application context, restores saved values, creates the registrar and hooks network
 * recovery. Without a context, apply and the refresh paths return early. Every change funnels
 * through apply, which saves the work status, then either queues a server upsert or writes the
 * level locally, and notifies listeners. Server replies return through onUpsert, which keeps the
 * confirmed level or restores the saved one and re-fetches user details.
 */
package com.belrorix.android.apis.model.systemstate

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.UpsertAggregator
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.configuration.fetchers.UserDetailsFetcher
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.systemstate.SystemState.PreparednessLevel.OFFLINE
import com.belrorix.android.apis.model.systemstate.SystemState.PreparednessLevel.ONLINE
import com.belrorix.android.apis.model.systemstate.SystemState.PreparednessLevel.STATIC
import com.belrorix.android.apis.model.systemstate.SystemState.WorkStatus.IN_ESCORT
import com.belrorix.android.apis.model.systemstate.SystemState.WorkStatus.PANIC
import com.belrorix.android.apis.model.systemstate.SystemState.WorkStatus.ROUTINE
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.TransactionCallbacks
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.threading.JobManager
import time.Clock
import geo.hasValidCoordinates
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import json.JsonObjectBuilder
import org.json.JSONObject
import util.PairFactory

class SystemState {
    /**
     * Maps to availability ids in preparednessLevelToStatusId: ONLINE 1, OFFLINE 2, STATIC 3.
     */
    enum class PreparednessLevel {
        OFFLINE, STATIC, ONLINE
    }
    /**
     * Aggregation ranks PANIC above IN_ESCORT, EN_ROUTE, ON_SCENE and ROUTINE; no path in this
     * class produces AWAY.
     */
    enum class WorkStatus {
        AWAY, ROUTINE, EN_ROUTE, ON_SCENE, IN_ESCORT, PANIC
    }

    private val onNetworkConnectivityListener = NetworkConnectivityListener()
    private var contextWeakReference: WeakReference<Context>? = null
    private var workStatus: WorkStatus = ROUTINE
    /**
     * Last non-PANIC status that went through apply; backToPrePanic restores it when panic ends.
     */
    private var workStatusBeforePanic: WorkStatus = ROUTINE
    private var preparednessLevel: PreparednessLevel =
        ONLINE
    /**
     * Changed only by setInEscort and read during aggregation to add IN_ESCORT.
     */
    private var inEscort: Boolean = false
    var registrar: SystemStateRegistrar? = null
        private set
    /**
     * compareAndSet lets the setup in initIfNeeded run once per instance, even with concurrent
     * callers.
     */
    private val isInitialised: AtomicBoolean = AtomicBoolean(false)
    /**
     * Holds the force argument of the last setPanic; while true, setWorkStatus ignores changes, so
     * leaving panic needs setPanic(false, false).
     */
    private val prioritySos: AtomicBoolean = AtomicBoolean(false)
    private var permissionResolver: PermissionProfileResolver? = null
    /**
     * Null before initIfNeeded or once the application context is collected, which turns apply and
     * the refreshes into no-ops.
     */
    private val context: Context?
        get() = contextWeakReference?.get()

    /**
     * Returns true only when there is a context, communication is possible and the stored
     * availability id is valid; both fields are then rebuilt from config and applied without
     * reporting back.
     */
    fun refreshPreparednessLevelAndWorkStateFromConfig(): Boolean {

        val context = context ?: return false

        val incommunicado = !IncommunicadoManager.canCommunicateNow(context)
        // Goes through setPreparednessLevel, whose apply call skips the server because
        // canCommunicateNow is false.
        if (incommunicado) {
            val newPreparednessStatus = OFFLINE
            setPreparednessLevel(newPreparednessStatus)
            return false
        }

        val userDetails = ConfigurationStore.getInstance().userDetails
        val availabilityId = userDetails.availabilityId

        if (UserDetails.indexIsValid(availabilityId)) {
            preparednessLevel = statusIdToPreparednessLevel(availabilityId)
            workStatus = aggregateWorkStatusFromMissions(userDetails)
            apply(workStatus, preparednessLevel, null, false)
            return true
        }
        return false
    }

    /**
     * Duplicates collapse in the set, and an empty set aggregates to ROUTINE.
     */
    private fun getWorkStatusesAtMissions(userDetails: UserDetails): HashSet<WorkStatus> {
        val statusBuckets = HashSet<WorkStatus>()

        // PANIC needs both the SOS flag and at least one mission whose last status is IN_PANIC.
        if (userDetails.isUserInSos) {
            // IN_PANIC is the server status of a mission the user is in SOS on
            val isInRealPanicMission = userDetails.activeMissions.any { it -> it.userIncidentLastStatus == CommonConsts.StatusesInServer.IN_PANIC }
            if (isInRealPanicMission) {
                statusBuckets.add(PANIC)
            }
        }
        if (inEscort) {
            statusBuckets.add(IN_ESCORT)
        }

        // Only missions active in their incident status count; unknown codes become ROUTINE.
        val statuses = userDetails.activeMissions
            .filter { it.isActiveInIncidentStatus }
            .map { it -> it.userIncidentLastStatus }

        for (status in statuses) {
            statusBuckets.add(serverStatusToWorkStatus(status))
        }

        logStatusBuckets(statusBuckets)
        return statusBuckets
    }

    private fun logStatusBuckets(statusBuckets: HashSet<WorkStatus>) {
    }

    /**
     * Picks the highest-ranked bucket, e.g. {ON_SCENE, EN_ROUTE} yields EN_ROUTE and an empty set
     * yields ROUTINE.
     */
    private fun aggregateWorkStatusFromMissions(userDetails: UserDetails): WorkStatus {
        val statusBuckets = getWorkStatusesAtMissions(userDetails)
        return if (statusBuckets.contains(WorkStatus.PANIC)) {
            WorkStatus.PANIC
        } else if (statusBuckets.contains(WorkStatus.IN_ESCORT)) {
            WorkStatus.IN_ESCORT
        } else if (statusBuckets.contains(WorkStatus.EN_ROUTE)) {
            WorkStatus.EN_ROUTE
        } else if (statusBuckets.contains(WorkStatus.ON_SCENE)) {
            WorkStatus.ON_SCENE
        } else if (statusBuckets.contains(WorkStatus.ROUTINE)) {
            WorkStatus.ROUTINE
        } else {
            WorkStatus.ROUTINE
        }
    }

    /**
     * False before initIfNeeded creates the resolver.
     */
    fun isActiveRoutine(): Boolean {
        return permissionResolver?.isResponderRoleEnabled == true
                || permissionResolver?.isActiveRescuePermission() == true
    }

    /**
     * The flag reaches workStatus only if the refresh gets to aggregation, which needs a context,
     * communication and a valid availability id.
     */
    fun setInEscort(inEscort: Boolean): com.belrorix.android.apis.model.systemstate.SystemState {
        this.inEscort = inEscort
        refreshPreparednessLevelAndWorkStateFromConfig()
        return this
    }

    @Synchronized
    fun setPanic(panic: Boolean, force: Boolean) {
        prioritySos.set(force)
        // Entering panic bypasses setWorkStatus, so neither the equality nor the priority check
        // applies.
        if (panic) {

            // Apply PANIC locally without informing the server
            setWorkStatusInternal(PANIC, false)
        } else {
            backToPrePanic()
        }
    }

    /**
     * Restoring goes through setWorkStatus, so it is skipped while prioritySos is true.
     */
    private fun backToPrePanic() {
        if (workStatus == PANIC) {
            setWorkStatus(workStatusBeforePanic)
        }
    }

    // Updates a mission's status locally and re-aggregates the work status from all missions
    @Suppress("SameParameterValue")
    fun reportMissionStatusChange(missionId: Long, statusId: Int, reportToServer: Boolean = false) {
        val userDetails = ConfigurationStore.getInstance().userDetails
        // Mutates the cached mission objects in place; an unmatched id changes nothing but still
        // triggers re-aggregation.
        userDetails.activeMissions.forEach {
            if (it.incidentId == missionId) {
                it.userIncidentLastStatus = statusId
            }
        }
        val oldWorkStatus = workStatus
        workStatus = aggregateWorkStatusFromMissions(userDetails)

        // Moving a mission from 110 to 111 keeps EN_ROUTE, so nothing is applied or broadcast.
        if (workStatus != oldWorkStatus) {
            apply(workStatus, preparednessLevel, null, reportToServer)
        }
    }

    @JvmOverloads
    fun setPreparednessLevel(preparednessLevel: PreparednessLevel, explicitLocation: Location? = null) {
        // The stored level falls back to OFFLINE when routine communication is not possible.
        this.preparednessLevel = if (IncommunicadoManager.canCommunicateOnRoutine(context)) {
            preparednessLevel
        } else OFFLINE
        apply(workStatus, preparednessLevel, explicitLocation, true)
    }

    /**
     * Unknown ids fall back to ONLINE, e.g. 7 gives ONLINE.
     */
    private fun statusIdToPreparednessLevel(availabilityId: Int) = when (availabilityId) {
        1 -> ONLINE
        2 -> OFFLINE
        3 -> STATIC
        else -> ONLINE
    }

    /**
     * A null level gives -1, which composePreparednessLevelJson rejects.
     */
    private fun preparednessLevelToStatusId(preparednessLevel: PreparednessLevel?) = when (preparednessLevel) {
        ONLINE -> 1
        OFFLINE -> 2
        STATIC -> 3
        else -> -1
    }

    /**
     * 110 and 111 give EN_ROUTE, 120 and 121 give ON_SCENE, anything else ROUTINE; panic is
     * detected separately in getWorkStatusesAtMissions.
     */
    private fun serverStatusToWorkStatus(userStatus: Int): WorkStatus {
        return when (userStatus) {
            110 -> {
                WorkStatus.EN_ROUTE
            }
            111 -> {
                WorkStatus.EN_ROUTE
            }
            120 -> {
                WorkStatus.ON_SCENE
            }
            121 -> {
                WorkStatus.ON_SCENE
            }
            else -> {
                ROUTINE
            }
        }
    }

    /**
     * Called only from backToPrePanic, and reports the change to the server.
     */
    @Synchronized
    private fun setWorkStatus(newStatus: WorkStatus) {
        if (workStatus == newStatus) return  // Nothing to do
        if (prioritySos.get()) return   // A forced panic takes priority over other status changes
        setWorkStatusInternal(newStatus, true)
    }

    /**
     * Sets the field before apply so getWorkStatus and listeners see the new value; no duplicate
     * or priority check here.
     */
    private fun setWorkStatusInternal(newStatus: WorkStatus, andInformServer: Boolean) {
        workStatus = newStatus
        apply(workStatus, preparednessLevel, null, andInformServer)
    }

    private fun apply(
        workStatus: WorkStatus,
        preparednessLevel: PreparednessLevel,
        explicitLocation: Location?,
        andInformServer: Boolean
    ) {
        // Before initIfNeeded nothing is persisted or broadcast; callers have already updated the
        // fields.
        val context = context ?: return
        val canCommunicate = IncommunicadoManager.canCommunicateNow(context)
        val populateServer = andInformServer && canCommunicate
        // Example: ONLINE requested while incommunicado is saved and broadcast as OFFLINE.
        val savedPreparednessLevel = if (canCommunicate) preparednessLevel else OFFLINE

        // Leaving PANIC out keeps workStatusBeforePanic pointing at the status to return to.
        if (workStatus != PANIC) {
            workStatusBeforePanic = workStatus
        }

        writeWorkStatus(context, workStatus.name)
        // On the server path the level is persisted later in onUpsert; on the local path it is
        // saved and mirrored into availabilityId, e.g. STATIC stored as 3.
        if (populateServer) {
            reportPreparednessLevelToTheServer(savedPreparednessLevel, explicitLocation)
        } else {
            Prefs.write(context, SAVED_PREPAREDNESS_LEVEL, savedPreparednessLevel.name)
            val availabilityId = preparednessLevelToStatusId(savedPreparednessLevel)
            val userDetails = ConfigurationStore.getInstance().userDetails
            userDetails.availabilityId = availabilityId
            ConfigurationStore.getInstance().setUserDetails(context, userDetails, true)
        }

        // Listeners hear at once, before any server reply arrives.
        registrar?.call(STATE_CHANGE_EVENT, this, workStatus, savedPreparednessLevel)
    }

    /**
     * Work runs on JobManager: the shared UpsertAggregator is tried first, with a direct POST as
     * fallback.
     */
    private fun reportPreparednessLevelToTheServer(
        savedPreparednessLevel: PreparednessLevel,
        explicitLocation: Location?
    ) {
        val level = savedPreparednessLevel ?: return
        val submittedLevel = level

        JobManager.submit {
            val jsonObject =
                composePreparednessLevelJson(submittedLevel, ConfigurationStore.getInstance(), explicitLocation)

            // Any null in this chain, or commit returning null, falls through to the direct POST;
            // an accepted commit reports back through these callbacks.
            UpsertAggregator.getOneHandle()?.addJson(jsonObject)?.addCallbacks(object : TransactionCallbacks {
                override fun onFinalError(error: HttpRetcode) {
                    onUpsert(error, submittedLevel)
                }

                override fun onSingleError(error: HttpRetcode): Boolean {
                    return false
                }

                override fun onSuccess(retcode: HttpRetcode) {
                    onUpsert(retcode, submittedLevel)
                }

            })?.let {
                if (it.commit(LOG_TAG) != null) return@submit
            }


            // The aggregator did not take the job; post the JSON directly
            val uri = UriComposer.upsertUserUrl()
            // Blocking post on the job thread; its retcode reaches onUpsert just as an aggregator
            // reply does.
            val retcode = HttpTransceiver().post(uri, jsonObject.toString())
            onUpsert(retcode, submittedLevel)
        }
    }

    /**
     * Receives the level that was sent; a null level is ignored.
     */
    fun onUpsert(retcode: HttpRetcode, preparednessLevel: PreparednessLevel?) {
        preparednessLevel ?: return
        if (retcode.isSuccess) {
            Prefs.write(context, SAVED_PREPAREDNESS_LEVEL, preparednessLevel.name)
            // apply already broadcasts STATE_CHANGE_EVENT, so listeners get it twice on success.
            apply(getWorkStatus(), preparednessLevel, null, false)
            registrar?.call(STATE_CHANGE_EVENT, this, getWorkStatus(), preparednessLevel)
        } else {
            try {
                // Falls back to ONLINE when nothing is saved; a saved name that is not a constant
                // throws and skips both the re-apply and STATE_APPLY_FAILS.
                val saved = PreparednessLevel.valueOf(
                    Prefs.read(context, SAVED_PREPAREDNESS_LEVEL, ONLINE.name)
                )
                apply(getWorkStatus(), saved, null, false) // Re-apply the last saved level

                // Notify listeners that the requested level was not applied
                registrar?.call(STATE_APPLY_FAILS, this, getWorkStatus(), preparednessLevel)
            } catch (exc: Exception) {
            }

            // Re-sync the availability from the server
            refreshAvailabilityIdFromTheServer()
        }
    }

    /**
     * On success the fresh user details are re-read through
     * refreshPreparednessLevelAndWorkStateFromConfig; errors are dropped.
     */
    private fun refreshAvailabilityIdFromTheServer() {
        val context = context ?: return
        val incommunicado = !IncommunicadoManager.canCommunicateNow(context)
        if (incommunicado) return
        UserDetailsFetcher().setTransactionCallbacks(object : TransactionCallbacks {
            override fun onSingleError(error: HttpRetcode) = false
            override fun onFinalError(error: HttpRetcode) = Unit
            override fun onSuccess(retcode: HttpRetcode) {
                refreshPreparednessLevelAndWorkStateFromConfig()
            }
        }).deferredRefreshUserDetails(context)

    }

    /**
     * Builds {UpdatePolicy: 1, User: {UserId, StatusId, optional location}} and throws on a null
     * level.
     */
    private fun composePreparednessLevelJson(
        preparednessLevel: PreparednessLevel?,
        config: ConfigurationStore,
        explicitLocation: Location?
    ): JSONObject {
        val userId = config.userId

        // Example: STATIC gives StatusId 3.
        var statusId = preparednessLevelToStatusId(preparednessLevel).toLong()
        if (statusId < 0) throw RuntimeException("BAD INPUT")
        val userIdAndStatusIdJson = JsonObjectBuilder(
            PairFactory.create("UserId", userId),
            PairFactory.create("StatusId", statusId)
        )

        val lastKnowLocation: Location? = explicitLocation
        // Coordinates come only from the explicit location; with none, the user object carries
        // just UserId and StatusId.
        if (lastKnowLocation != null && lastKnowLocation.hasValidCoordinates()) {
            userIdAndStatusIdJson.putAll(
                PairFactory.create("LocationLongtitude", lastKnowLocation.longitude),
                PairFactory.create("LocationLatitude", lastKnowLocation.latitude)
            )
        }

        return JsonObjectBuilder(
            PairFactory.create("UpdatePolicy", 1),
            PairFactory.create("User", userIdAndStatusIdJson)
        ).getJson()
    }

    companion object {
        private val LOG_TAG: String = SystemState::class.java.simpleName
        /**
         * Both values are stored by enum name, so renaming a constant makes valueOf throw when the
         * value is restored.
         */
        private const val SAVED_WORK_STATUS = "SAVED_WORK_STATUS"
        private const val SAVED_PREPAREDNESS_LEVEL = "SavedPreparednessLevel"

        /**
         * Passed to the registrar as eventName: state changes and rejected level updates.
         */
        const val STATE_CHANGE_EVENT = "StateChangeEvent"
        const val STATE_APPLY_FAILS = "StateApplyFails"

        /**
         * Only a weak reference to the application context is held here.
         */
        @SuppressLint("StaticFieldLeak")
        private var inst: com.belrorix.android.apis.model.systemstate.SystemState? = null

        /**
         * Creates the instance lazily without initialising it; initIfNeeded still needs a context.
         */
        @JvmStatic
        fun getInstance(): com.belrorix.android.apis.model.systemstate.SystemState {
            if (inst == null) {
                inst = com.belrorix.android.apis.model.systemstate.SystemState()
            }
            return inst!!
        }

        /**
         * Static readers fall back to OFFLINE and ROUTINE when no instance exists.
         */
        @JvmStatic
        val preparednessLevel: PreparednessLevel
            get() = inst?.preparednessLevel ?: OFFLINE

        @JvmStatic
        @Synchronized
        fun getWorkStatus(): WorkStatus {
            return inst?.workStatus ?: ROUTINE
        }

        @JvmStatic
        fun cleanWorkStatus(context: Context) {
            Prefs.clean(context, SAVED_WORK_STATUS)
        }

        @JvmStatic
        fun writeWorkStatus(context: Context, workStatusName: String) {
            Prefs.write(context, SAVED_WORK_STATUS, workStatusName)
        }

        @JvmStatic
        fun readWorkStatus(context: Context, defaultValue: String): String {
            return Prefs.read(context, SAVED_WORK_STATUS, defaultValue)
        }

        /**
         * Unhooks the listener, clears both saved values and the registrar, and drops the instance
         * so getInstance creates a fresh uninitialised one.
         */
        @Synchronized
        fun shutdown(context: Context): com.belrorix.android.apis.model.systemstate.SystemState? {
            if (inst == null) return null
            NetworkConnectivityManager.getOrCreate(context).removeListener(inst!!.onNetworkConnectivityListener)
            Prefs.clean(context, SAVED_PREPAREDNESS_LEVEL)
            cleanWorkStatus(context)
            inst!!.registrar?.clear()
            inst!!.registrar = null
            inst = null
            return null
        }
    }

    fun initIfNeeded(context: Context): com.belrorix.android.apis.model.systemstate.SystemState? {

        // Nothing to do when the app-wide lifecycle support is unavailable
        if (!LifeCycleShell.hasAcceptedEula(context)) {
            // The saved level is dropped and the instance stays uninitialised, so a later call can
            // retry.
            Prefs.remove(context, SAVED_PREPAREDNESS_LEVEL)
            return null
        }
        // Repeat calls return early without touching context, listeners or state.
        if (!isInitialised.compareAndSet(false, true)) return this


        // No preparedness level has been persisted yet?
        val isFirstRelease = !Prefs.has(context, SAVED_PREPAREDNESS_LEVEL)


        permissionResolver = PermissionProfileResolver()

        val canCommunicate = IncommunicadoManager.canCommunicateNow(context)
        // The application context is kept rather than the caller's, so no Activity is held.
        contextWeakReference = WeakReference(context.applicationContext)
        // Restored by name, defaulting to ROUTINE.
        workStatus = WorkStatus.valueOf(readWorkStatus(context, ROUTINE.name))
        // While incommunicado the saved level is ignored in favour of OFFLINE.
        preparednessLevel = if (canCommunicate) PreparednessLevel.valueOf(
            Prefs.read(
                context,
                SAVED_PREPAREDNESS_LEVEL,
                ONLINE.name
            )
        )
        else OFFLINE

        registrar = CallbackRegistry.instance
            .register(
                SystemStateRegistrar::class.java.simpleName,
                SystemStateRegistrar::class.java
            ) as SystemStateRegistrar
        // Added once per instance and removed in shutdown.
        NetworkConnectivityManager.getOrCreate(context).addListener(onNetworkConnectivityListener)

        // Sync with the server only when communication is possible
        if (canCommunicate) {
            // The first run reports ONLINE; later runs pull the stored availability instead.
            if (isFirstRelease) reportPreparednessLevelToTheServer(ONLINE, null)
            else refreshPreparednessLevelAndWorkStateFromConfig()
        }
        return this
    }

    /**
     * Re-syncs availability on network recovery, throttled by a timestamp.
     */
    private inner class NetworkConnectivityListener : NetworkConnectivityManager.NetworkListener {
        private var lastUpdatedUserDetailsTimeStamp = 0L
        override fun networkUp() {

            // Shall we consult the server?
            if (Clock.elapsedSince(lastUpdatedUserDetailsTimeStamp) > 2 * 60 * 1000) {

                JobManager.submit {
                    refreshAvailabilityIdFromTheServer()
                    lastUpdatedUserDetailsTimeStamp = System.currentTimeMillis()
                }
            }
        }

        override fun networkDown() {
        }

    }

}
