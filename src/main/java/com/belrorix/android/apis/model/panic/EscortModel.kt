/*
 * Keeps one escort timer per process as a lazily created singleton: it holds escort records from
 * the backend, takes the first record's deadline as the timer, and derives a State from it.
 * recalculateCurrentState is the central path: it maps the deadline to a target state, setStateTo
 * accepts only moves listed in legalStatesFrom (unless forced), and only an accepted move triggers
 * side effects such as warning notifications or SOS reporting. restoreModel loads stored data and
 * queries the backend, while startOrModifyEscort and abortEscortMode post upsert and delete
 * requests with exponential back-off on a single-thread scope, then replace escortsData and
 * recalculate. Listeners registered in init react to panic and user-details events, and shutdown
 * unregisters them and drops the singleton.
 */
package com.belrorix.android.apis.model.panic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import contacts.EmergencyContact
import app.coroutines.ManagedScope
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.alert_model.AlertModel
import com.belrorix.android.apis.model.alert_model.AlertSoundType
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.storage.FileStorage
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.model.transport.appendUserIdQuery
import com.belrorix.android.apis.ui.notifications.NotificationDescriptor
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.ui.screens.MainActivity
import com.belrorix.android.apis.utils.callbacks.FunctionCallbacks
import com.belrorix.android.apis.utils.controlflow.Retry
import com.belrorix.android.apis.utils.controlflow.toTrialResult
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines
import json.JsonObjectBuilder
import json.JsonParser
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import time.Clock
import time.DateChecks
import app.config.defaults.appendQueryParams
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

class EscortModel private constructor(context: Context) : KoinComponent {
    enum class State {
        NOT_INITIALISED,
        DISARMED,
        SETTING_ESCORT,
        COUNTDOWN,
        COUNTDOWN_AFTER_WARNING,
        EXPIRED,
        DISARMING;

        /**
         * True for the three states that never last on their own: the initial one and the two set
         * while an upsert or delete request is in flight.
         */
        val isTransient
            get() = setOf(NOT_INITIALISED, SETTING_ESCORT, DISARMING).contains(this)
    }

    companion object {
        private const val ESCORT_DATA_STORE_KEY = "EscortDataStoreKey"
        private const val LOG_TAG = "EscortModel"

        /**
         * The context is only used when the first instance is built; later calls return the same
         * instance whatever context they pass.
         */
        @Synchronized
        fun getInstance(context: Context) = with(context) {
            inst ?: EscortModel(this).also { inst = it }
        }

        private var inst: EscortModel? = null
        /**
         * Called after an escort is set up and after cleanup; the default does nothing.
         */
        var verboseCheck: (EscortModel, String) -> Unit = { _: EscortModel, _: String -> }

        /**
         * When verbose, each verboseCheck call launches one extra backend query on JMCoroutines,
         * tagged with the circumstance string.
         */
        fun setVerbose(verbose: Boolean) {
            verboseCheck =
                if (verbose)
                    { self, circumstances -> JMCoroutines.launch { self.getAllWakeupCallCommands(circumstances) } }
                else
                    { _, _ -> }
        }

        suspend fun shutdown() {

            if (null == inst) return

            // inst is cleared before cleanup so that a later getInstance builds a fresh model
            // instead of returning this one.
            val self = inst
            inst = null
            self?.run {
                // With isEnabled false, recalculateCurrentState returns early and
                // getAllWakeupCallCommands clears the data instead of querying.
                isEnabled = false

                PanicModel.getInstanceWithoutInit()?.removeOnStateChange(panicAndConfigListener)
                ConfigurationStore.getInstance().registrar.unregister("UserDetailsChangedEvent", panicAndConfigListener)
                abortEscortMode()
                restoredSpinLock.set(false)
                cor.shutdown()
            }
        }

        private fun cancelEscortWarningNotification(notificationsWrapper: NotificationsWrapper) {
            notificationsWrapper.notifyEscort(false, null)
        }

        private fun onEscortWarning(notificationsWrapper: NotificationsWrapper) {
            // The notification's click is delivered to WarningClick, which forwards it to
            // onWarningClick.
            notificationsWrapper.notifyEscort(true, NotificationDescriptor(WarningClick::class.java))
            AlertModel.instance.ding(AlertSoundType.NEW_MESSAGE)
        }

        // Allowed transitions from each state; a forced change bypasses them...
        private val legalStatesFrom = mapOf(
            State.NOT_INITIALISED to setOf(
                State.DISARMED, State.COUNTDOWN, State.COUNTDOWN_AFTER_WARNING, State.EXPIRED),
            State.DISARMED to setOf(
                State.SETTING_ESCORT, State.COUNTDOWN, State.COUNTDOWN_AFTER_WARNING, State.EXPIRED),
            State.SETTING_ESCORT to setOf(
                State.COUNTDOWN, State.COUNTDOWN_AFTER_WARNING, State.DISARMING, State.DISARMED),
            State.COUNTDOWN to setOf(
                State.COUNTDOWN_AFTER_WARNING, State.EXPIRED,
                State.DISARMING, State.DISARMED, State.SETTING_ESCORT),
            State.COUNTDOWN_AFTER_WARNING to setOf(
                State.EXPIRED, State.COUNTDOWN,
                State.DISARMING, State.DISARMED, State.SETTING_ESCORT),
            State.EXPIRED to setOf(
                State.DISARMING, State.DISARMED),
            State.DISARMING to setOf(
                State.DISARMED,
                State.COUNTDOWN, State.COUNTDOWN_AFTER_WARNING, State.EXPIRED)
        )

        /**
         * Runs on the UI and acts on the current singleton; after shutdown inst is null and the
         * click does nothing.
         */
        class WarningClick : ShellService.WakeyWakeyListener {
            override fun wakeyWakey(context: Context, bundle: Bundle) {
                launchUI {
                    inst?.onWarningClick(context)
                }
            }
        }
    }

    // Called when the escort time runs out...
    fun onTimeUp(context: Context) : Boolean {
        // Without a record the flag is skipped, but the SOS wait loop still starts; the result is
        // always true.
        escortRecord?.sosActivated = true
        onEscortTimeVoid(context)
        return true
    }

    // Called when the warning time is reached...
    fun onWarningTime(context: Context) : Boolean {

        // Once set, and while sosActivated is false, later recalculations keep
        // COUNTDOWN_AFTER_WARNING even outside the two-minute window.
        escortRecord?.reminderSent = true

        // The warning fires only on an accepted move, e.g. from COUNTDOWN; COUNTDOWN_AFTER_WARNING
        // cannot move to itself, so a repeated call does not notify twice.
        if (getInstance(context).setStateTo(State.COUNTDOWN_AFTER_WARNING)) {

            onEscortWarning(notificationsWrapper)
        }
        return true
    }

    // Callback from notification...
    fun onWarningClick(context: Context) {

        // The activity opens only while a deadline exists and the EULA is accepted; NEW_TASK is
        // needed because the context may be the application context.
        if (null != deadlineTime && LifeCycleShell.hasAcceptedEula(context)) {
            with (Intent(context, MainActivity::class.java)) {
                context.startActivity(
                    setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                )
            }
        }
    }

    /**
     * The returned handle is the key for removeOnStateChangeListener.
     */
    fun addOnStateChangeListener(listener: (State) -> Unit): String =
        stateRegister.addSubscriber(listener)

    fun removeOnStateChangeListener(handle: String) {
        stateRegister.removeSubscriber(handle)
    }

    // Recalculates the state from the current escort data...
    fun refreshState() {
        recalculateCurrentState()
    }

    suspend fun restoreModel(context: Context, forceRefresh: Boolean = false) : EscortModel {

        // Only the first call proceeds unless forced: compareAndSet flips the flag to true, so a
        // second unforced call returns at once, while a forced call continues even though the flag
        // is already set.
        if (!restoredSpinLock.compareAndSet(false, true) && !forceRefresh) return this

        val blob = try {
            with (JsonParser(Prefs.read(context, ESCORT_DATA_STORE_KEY, ""))) {
                val descriptors = EscortStatusDescriptors(getJsonObject())
                // An empty stored blob, or one that fails to parse, keeps the current escortsData.
                if (descriptors.isEmpty) escortsData else descriptors
            }
        } catch (e: Exception) {
            escortsData
        }

        escortsData = blob

        getAllWakeupCallCommands("Restore state")
        recalculateCurrentState()
        return this
    }

    val armingFromRoutine : Boolean
        get() {
            // True only while SETTING_ESCORT and with no future deadline, i.e. while a new escort
            // is being armed rather than a running one being modified.
            return (State.SETTING_ESCORT == state) && !isActiveEscort
        }

    val msRemaining: Long?
        get() = deadlineTime?.run {
            Clock.remainingMillis(this)
        }

    /**
     * Uses the record's raw deadline, not the capped deadlineTime, so a deadline past the cap
     * still counts as active although deadlineTime is null.
     */
    val isActiveEscort : Boolean
        get() = escortRecord?.deadline?.run {
            DateChecks.isInFuture(this)
        } == true

    val originId
        get() = escortRecord?.originId ?: ""

    /**
     * Replaced as a whole by restore, upsert, delete, query and panic handling; only its first
     * record is read.
     */
    private var escortsData = EscortStatusDescriptors()

    private val escortRecord : EscortStatusDescriptors.Record?
        get() = escortsData.records.firstOrNull()

    val deadlineTime : Long?
        get() {
            // Null when there is no record, no deadline, or the deadline lies beyond the cap
            // below.
            val deadlineMs = escortRecord?.deadline?.time ?: return null
            // Ignore absurd timer values...
            if (Clock.millisUntil(deadlineMs) >= 31449600000L) {
                return null
            }

            return deadlineMs
        }

    val countdownStartTime: Long?
        get() {

            val deadlineTime = deadlineTime ?: return null
            // Example: deadline 1,000,000 ms and duration 600 s give a start of 400,000 ms; a
            // missing duration gives 0, so the start equals the deadline.
            val activationDurationMs = (escortRecord?.activationDurationSec ?: 0L) * 1000L
            val startTime = deadlineTime - activationDurationMs
            return if (startTime > 0L) startTime else null
        }

    /**
     * Dispatched from the state observer on every real change.
     */
    private val stateRegister = FunctionCallbacks<State>()

    // Re-queries the backend after 10sec, with at most one such request pending...
    private fun performDelayedStatusPolling() {

        // The flag stays set through the ten-second wait, query and recalculation, so calls made
        // during that time are dropped rather than queued.
        if (refreshPendingAfterDelayedRequest.compareAndSet(false, true)) {
            cor.launch {

                delay(10*1000L)

                // This is going to call recalculateCurrentState if it next gets a 200OK...
                getAllWakeupCallCommands("Delayed polling")
                recalculateCurrentState()
                refreshPendingAfterDelayedRequest.set(false)
            }
        }
    }

    /**
     * Synchronized on the instance, as setStateTo is, so recalculation and transitions never
     * interleave; the nested setStateTo call re-enters the same lock.
     */
    @Synchronized
    private fun recalculateCurrentState() : State {

        // With the context collected or the model disabled, the state is reported unchanged and no
        // transition happens.
        val context = context ?: return state

        if (!isEnabled) return state

        val deadline = deadlineTime

        if (null != deadline) {
            // A passed deadline triggers a delayed re-query of the backend...
            if (Clock.isPast(deadline)) {

                performDelayedStatusPolling()
            }
        }

        with(deadline) {

            var changed = false

            if (null == this) {

                // Escort mode is quiescent. We expect to transition to DISARMED...
                changed = setStateTo(State.DISARMED)
            } else {

                if (Clock.isPast(this)) {

                    changed = setStateTo(State.EXPIRED)
                } else {

                    with (escortRecord) {
                        // A reminder already sent keeps the warning state, unless SOS has been
                        // activated.
                        if (null != this && reminderSent && !sosActivated) {

                            changed = setStateTo(
                                State.COUNTDOWN_AFTER_WARNING
                            )

                        } else {

                            // A missing remaining time never falls inside the
                            // two-minute warning window...
                            if (msRemaining in 0L..120000L) {

                                changed = setStateTo(
                                    State.COUNTDOWN_AFTER_WARNING
                                )
                            } else if (escortRecord?.deadline?.after(Date()) == true) {

                                changed = setStateTo(
                                    State.COUNTDOWN
                                )
                            }
                        }
                    }
                }
            }

            // Side effects follow accepted transitions only; DISARMED to DISARMED and EXPIRED to
            // EXPIRED are not in the map, so repeated recalculations do not repeat notifications
            // or SOS loops.
            if (changed) {

                when (state) {
                    State.DISARMED -> cancelEscortWarningNotification(notificationsWrapper)
                    // Each transition into EXPIRED starts its own SOS wait loop.
                    State.EXPIRED -> onEscortTimeVoid(context)
                    State.COUNTDOWN_AFTER_WARNING -> onEscortWarning(notificationsWrapper)
                    else -> {}
                }
            }
        }
        return state
    }

    @Synchronized
    private fun setStateTo(toState: State, force: Boolean = false) : Boolean {

        // Example: COUNTDOWN to SETTING_ESCORT is accepted, EXPIRED to COUNTDOWN is refused; a
        // state missing from the map allows nothing.
        if (force || (legalStatesFrom[state] ?: emptySet()).contains(toState)) {
            state = toState

            return true
        }
        return false
    }

    /**
     * Public setter bypasses legalStatesFrom; listeners are dispatched synchronously on the
     * setting thread and only when the value actually differs.
     */
    var state: State by Delegates.observable(State.NOT_INITIALISED) { _, oldState, newState ->

        if (oldState != newState) stateRegister.dispatch(newState)
    }

    /**
     * Only the application context is held, weakly; once it is gone, recalculation stops and
     * getEmergencyContacts returns an empty list.
     */
    private val contextRef = WeakReference(context.applicationContext)

    private val context: Context?
        get() = contextRef.get()

    // Resolved through Koin...
    private val notificationsWrapper: NotificationsWrapper
            by inject()

    // Remembers the origin id of the last escort set up...
    private val lastOriginIdPref = SPrefs(context)

    // Scope that runs the escort tasks...
    private val cor = ManagedScope(ManagedScope.newSinglePool("EscortThread"))

    // Retry engine running on the scope above...
    private val retryEngine = Retry(cor)

    // Cleared on shutdown...
    private var isEnabled = true

    // Listens to panic state and user details changes...
    private val panicAndConfigListener = PanicAndConfigListener()

    init {
        // If no panic model is returned, only the configuration registration is made; shutdown
        // removes both.
        PanicModel.getInstance(context)?.addOnStateChange(panicAndConfigListener)
        ConfigurationStore.getInstance().registrar.register("UserDetailsChangedEvent", panicAndConfigListener)
    }

    // Hook onto panic model state updates, so that we can turn off
    // escort model when SOSing...
    private inner class PanicAndConfigListener : BasePanicStateListener(), Runnable {

        override fun onIdle(oldState: PanicState) {

            // After a panic ends, the escort status is re-read from the backend and the state
            // recomputed.
            launchUI {
                getAllWakeupCallCommands("Refresh on panic Idle")
                recalculateCurrentState()
            }
        }

        override fun onPanic(oldState: PanicState) {

            launchUI {
                // Trivial but fast way to suppress use of escort model
                // while in SOS mode...
                setStateTo(State.DISARMED, force = true)
                // With the data cleared, deadlineTime is null, so later recalculations also land
                // on DISARMED.
                escortsData = EscortStatusDescriptors()
            }
        }

        override fun run() {

            // Runs on UserDetailsChangedEvent; user details supply the active missions that
            // trustEscortRecords checks, so an expired escort may be kept or dropped after the
            // change.
            launchUI {

                // Only an expired escort is refreshed on user details changes...
                if (State.EXPIRED == state) {

                    getAllWakeupCallCommands("Refresh on UserDetails")
                }
            }
        }
    }

    // Escort time ran out: report the SOS to the panic model once its incident is known...
    private fun onEscortTimeVoid(context: Context) {

        // Loops on the escort thread until the panic model is in panic: each pass reports the
        // wait, takes a positive incident id from the record or else queries the backend, starts
        // the SOS once an id exists, and otherwise waits one second.
        cor.launch {
            val panicModel = PanicModel.getInstance(context) ?: return@launch

            while (!panicModel.isInPanic()) {
                // Query the backend when the SOS incident id is still missing...
                panicModel.reportWaitingForExternalSos()

                var sosActivated =
                    escortRecord?.run {
                        sosIncidentId
                    }?.takeIf { it > 0 }
                        ?: run {
                            getAllWakeupCallCommands("SOS push has not yet arrived")
                            // With no record left the escort is gone, so the wait ends.
                            if (null == escortRecord) return@launch
                            // -1 stands for no id yet, which leads to the one-second
                            // wait.
                            escortRecord?.sosIncidentId ?: -1L
                        }

                if (sosActivated > 0) {
                    // The loop continues after this call only if the panic model still reports no
                    // panic.
                    panicModel.reportStartedSos(context, sosActivated)
                } else {
                    delay(1000L)
                }
            }
        }
    }

    suspend fun startOrModifyEscort(deadline: Long) : Boolean {

        // Accepted only from DISARMED, COUNTDOWN or COUNTDOWN_AFTER_WARNING; e.g. from EXPIRED it
        // returns false without any request.
        if (!setStateTo(State.SETTING_ESCORT)) return false

        // Computed once before the request, so every retry sends the same duration.
        val secToDeadline = Clock.secondsUntil(deadline)
        SystemState.getInstance().setInEscort(true)
        // Pending upsert or delete retries are cancelled so they cannot overwrite the outcome of
        // this request.
        retryEngine.cancelAll()

        // Suspends until the retries finish and returns whether the last attempt succeeded.
        return cor.runInContext {

            retryEngine.exponentialBackOffAsync {
                with(
                    HttpTransceiver()
                        .post(
                            UriComposer().appendPath("Escort/upsert/json/#org/#org")
                                .toString(),
                            JsonObjectBuilder(
                                "EscortData" to JsonObjectBuilder(
                                    "UserId" to ConfigurationStore.getInstance().userId,
                                    "ActivationDurationInSeconds" to secToDeadline
                                )
                            ).toString()
                        )
                ) {
                    if (isSuccess) {
                        escortsData = EscortStatusDescriptors(
                            dataAsJson.apply {
                                // The returned EscortData object is copied into a one-element
                                // Escorts array before parsing, so the records hold that single
                                // escort.
                                put("Escorts", JSONArray().put(optJSONObject("EscortData")))
                            }
                        ).also {

                            lastOriginIdPref.set(
                                "last_origin_id_key",
                                it.records.firstOrNull()?.originId ?: ""
                            )
                        }
                        // Moves SETTING_ESCORT on to COUNTDOWN or COUNTDOWN_AFTER_WARNING
                        // according to the new deadline.
                        recalculateCurrentState()
                        verboseCheck(this@EscortModel, "Set up escort")
                    } else if (isTerminalFailure) {
                        // We give up and clear in case they are in some really strange place...
                        state = State.DISARMED
                        // The direct assignment skips the legal-move check; the recalculation may
                        // still leave DISARMED if the old record has a deadline, and the delayed
                        // poll later reloads the backend's view.
                        recalculateCurrentState()
                        performDelayedStatusPolling()
                    }
                    toTrialResult()
                }
            }.await().isSuccess
        }
    }

    suspend fun abortEscortMode(): Boolean {

        // Accepted from SETTING_ESCORT, COUNTDOWN, COUNTDOWN_AFTER_WARNING and EXPIRED; the true
        // returned below means the delete was launched, not that it succeeded.
        if (!setStateTo(State.DISARMING)) return false

        SystemState.getInstance().setInEscort(false)
        retryEngine.cancelAll()

        cor.launch {

            retryEngine.exponentialBackOffAsync {

                with(
                    HttpTransceiver()
                    .post(
                          UriComposer().appendPath("Escort/delete/json/#org/#org")
                             .toString(),
                        JsonObjectBuilder(
                            "EscortData" to JsonObjectBuilder(
                                "UserId" to ConfigurationStore.getInstance().userId
                            )
                        ).toString()
                    )
                ) {
                    toTrialResult()
                }
            }.await()
                .also { trialled ->

                if (trialled.isSuccess) {
                    // Clearing the data makes the recalculation move DISARMING to DISARMED.
                    escortsData = EscortStatusDescriptors()
                    recalculateCurrentState()
                    performDelayedStatusPolling()
                    verboseCheck(this@EscortModel, "Cleanup")
                } else {
                    // On failure the backend's view is reloaded, which may return the state from
                    // DISARMING to a countdown or EXPIRED.
                    getAllWakeupCallCommands("Abort fails")
                }
            }
        }
        return true
    }

    // Background query to backend in order to hear back...
    private suspend fun getAllWakeupCallCommands(circumstances: String) {

        if (!isEnabled) {

            // A disabled model never queries; it only drops its data.
            escortsData = EscortStatusDescriptors()
            return
        }

        val result = try {
            val uri = UriComposer()
                .appendPath("Escort/query/json/#org/#org")
                .appendUserIdQuery("UserId")
                .toString()
            JMCoroutines.withContext {
                HttpTransceiver().get(uri)
            }

        } catch (e: Exception) {

            // Errors while building or sending the query leave data and state unchanged.
            return
        }

        // Exceptions while processing the result are swallowed...
        try {
            // Non-success responses leave data and state unchanged.
            if (result.isSuccess) {

                val rawData = EscortStatusDescriptors(result.dataAsJson)

                if (trustEscortRecords(rawData)) {
                    escortsData = rawData
                } else {
                    // Untrusted records are dropped, so the following recalculation moves to
                    // DISARMED where allowed.
                    escortsData = EscortStatusDescriptors()
                }
                recalculateCurrentState()
            }

        } catch (e: Exception) {
        }
    }

    // A record whose deadline is not in the future is only trusted while the
    // matching active mission has user incident status 151...
    private fun trustEscortRecords(escortData: EscortStatusDescriptors): Boolean {

        val incidents = ConfigurationStore.getInstance().userDetails.activeMissions

        // No record, or a deadline in the future, is trusted; a missing deadline counts as not in
        // the future.
        escortData.records.firstOrNull()?.run {

            if (
                deadline?.let { DateChecks.isInFuture(it) } != true
            ) {

                // Example: a past deadline with sosIncidentId 42 is trusted only if an active
                // mission has incidentId 42 with the in-panic status; no matching mission gives
                // false.
                return incidents.find {
                    it.incidentId == sosIncidentId
                }?.let {
                    incident -> incident.userIncidentLastStatus == CommonConsts.StatusesInServer.IN_PANIC
                } ?: false
            }

        }

        return true
    }

    // Returns the stored personal SOS assets, refreshed from the backend when possible...
    suspend fun getEmergencyContacts(): ArrayList<EmergencyContact> {

        // Returns the list read from the local file, replaced by the backend's list when the query
        // succeeds; a failed query returns the file's list.
        val context = context ?: return arrayListOf()

        return FileStorage(context).run {

            val blobContents = readJson("PersonalSOSAssets")

            JsonParser(blobContents).getArrayParser(
                "PersonalSOSAssets"
            ).getObjects(EmergencyContact::class.java).also { sosList ->

                with(
                    UriComposer()
                        .appendPath("Assets/UserSOSAssetsQuery/json/#org/#org")
                        .appendQueryParams(
                        "UserId=${ConfigurationStore.getInstance().userId}"
                    )
                        .toString()
                ) {
                    cor.runInContext {
                        HttpTransceiver().get(this@with)
                    }
                }.also { retcode ->
                    if (retcode.isSuccess) {
                        val compoundList = JsonParser(retcode.dataAsJson).getArrayParser(
                            "PersonalSOSAssets"
                        ).getObjects(EmergencyContact::class.java)
                        // The list is filled in place, so the list returned by also is the
                        // refreshed one; the file is then rewritten with it.
                        sosList.clear()
                        sosList.addAll(compoundList)
                        writeJson(
                            "PersonalSOSAssets",
                            JsonObjectBuilder()
                                .putList("PersonalSOSAssets", sosList)
                                .getJson()
                        )
                    }
                }
            }
        }
    }

    /**
     * Set while a delayed poll is pending, cleared when it completes.
     */
    private val refreshPendingAfterDelayedRequest = AtomicBoolean(false)
    /**
     * Marks that restoreModel has already run; shutdown sets it back to false.
     */
    private val restoredSpinLock = AtomicBoolean(false)
}
