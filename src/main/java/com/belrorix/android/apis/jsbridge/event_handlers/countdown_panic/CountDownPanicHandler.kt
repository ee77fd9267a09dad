/*
 * Runs a countdown to an incident's SLA completion time and escalates to SOS when the deadline
 * passes. Incident changes feed queueSla, which marks incidents whose queried data asks for SOS at
 * SLA end. A later matching status starts the deadline through setDeadline, which saves it to
 * Prefs, arms the alarms and starts a one-second loop that calls checkDeadlineState. That loop
 * sends ticks to subscribers, sounds warnings and, at zero, hands off to scheduleWarnings, which
 * starts or waits for SOS. attach must run before deadlines can be set; dispose tears the state
 * and registrations down.
 */
package com.belrorix.android.apis.jsbridge.event_handlers.countdown_panic

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.media.RingtoneManager

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.belrorix.android.apis.R
import com.belrorix.android.apis.controllers.videocontroller.VideoController
import com.belrorix.android.apis.jsbridge.plugins.JsCallback
import com.belrorix.android.apis.jsbridge.plugins.JsPluginRegister
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.configuration.AppCapabilities
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.configuration.fetchers.UserDetailsFetcher
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar
import com.belrorix.android.apis.model.mission.IncidentDetails
import com.belrorix.android.apis.model.mission.IncidentDetailsStore
import com.belrorix.android.apis.model.mission.IncidentStateActions
import com.belrorix.android.apis.model.mission.Query3CachedFetcher
import com.belrorix.android.apis.model.mission.Query3ForIncident
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicState
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsHelper
import com.belrorix.android.apis.model.pushnotifications.WakeupCallMessage
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.model.systemstate.SystemStateCallback
import com.belrorix.android.apis.model.systemstate.SystemStateRegistrar
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.ui.buildingblocks.CountdownSnoozeDialogue
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.callbacks.SubscriberRegistry
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines

import time.Clock

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicLong

import json.JsonObjectBuilder
import json.JsonParser

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import kotlin.random.Random

/**
 * One shared instance comes from getInstance. Its fields are read and written from UI coroutines,
 * the background tick loop and registry callbacks.
 */
class CountDownPanicHandler private constructor() {
    /**
     * Stays null until attach runs, so cancel and set calls made through it do nothing before
     * then.
     */
    private var alarmManager: AlarmManager? = null

    private val reportEventCallback = OnReportEvent()
    private var warningJob: Job? = null
    private var sosJob: Job? = null
    /**
     * Makes the call-centre lookup and archive preparation run once per crossing into the last 10
     * seconds. A snooze that pushes the remaining time back above 10 seconds clears it.
     */
    private var sosWarningSent = false

    /**
     * Deadline as epoch milliseconds; -1 means none. It is separate from activeIncidentId, which
     * alone decides hasDeadline.
     */
    private var deadline: Long = -1L

    private val stateChangeListener: SystemStateCallback = SystemStateListener()

    private val callbackRegistry = TickCallbackRegistry()

    /**
     * Holds the application context weakly. Methods that need a context return early once it is
     * cleared.
     */
    private var contextRef: WeakReference<Context> = WeakReference(null)

    /**
     * Incident whose deadline is running, or -1. Any value above zero counts as an active
     * deadline.
     */
    private val activeIncidentId: AtomicLong = AtomicLong(EMPTY_DEADLINE.incidentId)


    private val incidentChangeListener: IncidentChangeRegistrar.OnIncidentChangeListener =
        IncidentChangeListener()

    /**
     * Incidents whose queried data has activateSOSWhenSLADone set. Only these can start or end a
     * deadline in IncidentChangeListener.
     */
    val slaIncidents: MutableSet<Long> = LinkedHashSet()
    /**
     * Incidents already posted for an SLA check. Adding to it is the duplicate guard in queueSla,
     * and removeIrrelevantIncidents prunes it.
     */
    val queuedIncidents: MutableSet<Long> = LinkedHashSet()
    /**
     * Per-incident warning progress; showWarning uses it to decide whether to play a sound.
     */
    private val warningStates = ConcurrentHashMap<Long, WarningState>()

    private val gson = Gson()

    /**
     * Read once at construction. When true, the server starts SOS, so the local SOS alarm and
     * user-started SOS are skipped.
     */
    private val supportsServerSos = AppCapabilities.hasCapability(
        AppCapabilities.Capabilities.SupportServerSosOnSlaIsOver
    )

    /**
     * Incidents for which scheduleWarnings has already gone ahead while panic was not ROUTINE; a
     * failed add stops a second run.
     */
    private val pendingPanicIds = ConcurrentSkipListSet<Long>()

    /**
     * Moves NONE, then FIRST_WARNING, then FINAL_WARNINGS. setDeadline and a long enough snooze
     * put it back to NONE.
     */
    enum class WarningState {
        NONE,
        FIRST_WARNING,
        FINAL_WARNINGS,
    }

    private fun hasCallbacks(): Boolean {
        return !callbackRegistry.isEmpty()
    }

    /**
     * Removes both the AlarmManager alarm and the push wake-up call that scheduleAlarm keyed by
     * the same type name.
     */
    private fun cancelAlarm(context: Context, type: AlarmType) {
        alarmManager?.cancel(createAlarmIntent(context, type))
        PushNotificationsHelper.cancelWakeupCall(type.name)
    }

    /**
     * Does nothing once the context reference is cleared, so the saved deadline stays in Prefs in
     * that case.
     */
    private fun clearStoredDeadline() {
        val context = contextRef.get() ?: return
        Prefs.clean(context, DEADLINE_PREF)
    }

    /**
     * Called once per second by the loop in setDeadline and by checkDeadline. Each call works from
     * a fresh remaining-seconds value for the current deadline.
     */
    private fun checkDeadlineState(context: Context) {
        val currentIncidentId = activeIncidentId.get()
        // A value of zero or less means no incident is counting down, so nothing is sent or
        // sounded.
        if(currentIncidentId <= 0L) return

        // if there is no deadline cancel the panic warning job
        val remainingSeconds = Clock.remainingSeconds(deadline)
        // The branches form one chain. Past the deadline hands off to scheduleWarnings, the last
        // 10 seconds run the one-time preparation, and more than 10 seconds rearms it.
        if (!hasDeadline()) {
            cancelWarningJob()
        } else if (remainingSeconds <= 0L) {
            scheduleWarnings(context)
        } else if (remainingSeconds <= 10L && !sosWarningSent) {
            PanicModel.getInstance(context)?.findCallCentre()
            VideoController().isPreparingArchive(context)
            sosWarningSent = true
        } else if (remainingSeconds > 10L) {
            sosWarningSent = false
        }
        // Subscribers get ticks only while time is left; the final zero tick comes from
        // scheduleLastRefresh.
        if (hasCallbacks() && remainingSeconds > 0) {
            callbackRegistry.notifyListeners(
                currentIncidentId,
                remainingSeconds,
                hasDeadline()
            )
        }
        // Runs on each tick. The 59..60 window covers a skipped second, and showWarning keeps
        // FIRST_WARNING from sounding twice. Every tick at or below 10 asks for a final warning,
        // and each of those sounds.
        if (hasDeadline()) {
            when (remainingSeconds) {
                in 59..60 -> {
                    showWarning(context, WarningState.FIRST_WARNING, currentIncidentId)
                }

                in Long.MIN_VALUE..10 -> {
                    showWarning(context, WarningState.FINAL_WARNINGS, currentIncidentId)
                }
            }
        }
    }

    /**
     * Picks the first active mission whose user status is IN_PANIC, or null if none is.
     */
    private fun findSosMissionIncidentId(): Long? {
        return ConfigurationStore.getInstance().userDetails.activeMissions.firstOrNull {
            it.userIncidentLastStatus == CommonConsts.StatusesInServer.IN_PANIC
        }?.incidentId
    }

    /**
     * At 1..60 seconds left it waits until the deadline; above 60 it returns; at or below zero it
     * goes ahead at once.
     */
    fun scheduleWarnings(context: Context) {
        launchUI {
            val remainingSeconds = Clock.remainingSeconds(deadline)
            if (remainingSeconds in 1..60) {
                delay(remainingSeconds * 1_000L)
            } else if (remainingSeconds > 60) return@launchUI

            val panicModel = PanicModel.getInstance(context) ?: return@launchUI
            val currentIncidentId = activeIncidentId.get()
            if (currentIncidentId <= 0L) return@launchUI
            if (panicModel.state != PanicState.ROUTINE) {
                // Only when panic is already not ROUTINE, a second run for the same incident stops
                // here.
                if (!pendingPanicIds.add(currentIncidentId)) return@launchUI
            }
            val appContext = context.applicationContext
            cancelAlarm(appContext, AlarmType.WARNING)
            // Without server SOS this side raises SOS, so its own SOS alarm is removed first to
            // avoid a second trigger.
            if (!supportsServerSos) {
                cancelAlarm(appContext, AlarmType.SOS)
            }

            if(!supportsServerSos) {
                panicModel.reportWaitingForExternalSos()
                panicModel.startSosByUser(PanicModel.countDownSource)
            } else {
                panicModel.reportWaitingForExternalSos()
            }
            // Stops the per-second loop, so checkDeadlineState no longer calls back into this
            // method for this deadline.
            cancelWarningJob()

            // Polling starts when the server raises SOS, or when the model has no SOS incident
            // yet. The null check keeps it to one poller.
            if (supportsServerSos || panicModel.sosIncidentId < 0) {
                if (sosJob == null) {
                    sosJob = startPanicPolling(context, panicModel)
                }
            }
        }
    }

    /**
     * Polls on a background context until the user details show a mission in panic, then reports
     * SOS started for that incident.
     */
    private fun startPanicPolling(context: Context, model: PanicModel): Job {
        return launchUI {
            val rng = Random(System.nanoTime())
            val incidentId = JMCoroutines.withContext {
                var result = findSosMissionIncidentId()
                // Ends when a mission is found or sosJob is set to null, as clearDeadline and
                // startSosImmediately do.
                while(result == null && sosJob != null) {
                    // Waits a random 1000 to 3999 ms between refreshes, since nextLong excludes
                    // the upper bound.
                    val waitMillis = rng.nextLong(1000L, 4000L)
                    delay(waitMillis)
                    UserDetailsFetcher().refreshUserDetails(context)
                    result = findSosMissionIncidentId()
                }
                result
            }
            if (incidentId != null) {
                model.reportStartedSos(context, incidentId)
            }
            // Clearing the field lets scheduleWarnings start a new poller later.
            sosJob = null
        }
    }

    
    /**
     * Skips the countdown: stops the loop and any poller, then reports SOS started with the extra
     * flag set to true.
     */
    private fun startSosImmediately(context: Context, incidentId: Long) {
        launchUI {
            cancelWarningJob()
            sosJob?.cancel()
            sosJob = null
            val panicModel = PanicModel.getInstance(context)
            panicModel?.reportStartedSos(context, incidentId, true)
        }
    }

    /**
     * Sends one closing tick a second after a deadline ends. It is called before clearDeadline
     * resets the field, so the remaining time still comes from the old deadline.
     */
    private fun scheduleLastRefresh(c: Long) {

        if (c <= 0) return
        val rawRemainingSeconds = Clock.remainingSeconds(deadline)
        // Clamped so subscribers never get a negative count; for example, -3 seconds is sent as 0.
        val remainingSeconds = if (rawRemainingSeconds <= 0L) 0L else rawRemainingSeconds
        launchUI {
            delay(1000)
            callbackRegistry.notifyListeners(c, remainingSeconds, hasDeadline())
        }
    }

    /**
     * Each type uses its own request code, so the WARNING and SOS intents stay separate and
     * cancelAlarm can match each one.
     */
    private fun createAlarmIntent(context: Context, type: AlarmType): PendingIntent {
        val serviceIntent = ShellService.createIntent(context)
            .setAction(ShellService.wakeUpAction)
            .putExtra("WakeyClassExtra", CountdownPanicWakeupHandler::class.java.name)
            .putExtra("CountdownSosWakeupReason", type.name)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        return PendingIntent.getService(context, type.requestCode, serviceIntent, flags)
    }

    /**
     * Reads the incident through the shared cached fetcher as a responder. forceRefresh is passed
     * straight through to it.
     */
    fun queryIncident(incidentId: Long, forceRefresh: Boolean = false,): Query3ForIncident? {
        return Query3CachedFetcher.instance
            .queryIncidentData(
                incidentId,
                Query3CachedFetcher.SettingType.RESPONDER,
                forceRefresh,
                )
    }

    /**
     * Stored as Gson JSON under DEADLINE_PREF so that restoreDeadline can rebuild the countdown
     * later.
     */
    private data class SavedState(val incidentId: Long, val deadline: Long)

    companion object {
        /**
         * The -1 values mark no incident and no deadline. activeIncidentId starts from this and is
         * reset to it.
         */
        private val EMPTY_DEADLINE = SavedState(-1, -1)
        private const val WARNING_LABEL = "WARNING"
        private const val SOS_LABEL = "SOS"
        private const val DEADLINE_PREF = "CountdownSosDeadline"

        fun getWarningLabel(): String {
            return WARNING_LABEL
        }

        /**
         * lazy creates the instance on first use, and its default mode is synchronized.
         */
        private val instance = lazy { CountDownPanicHandler() }

        fun getInstance(): CountDownPanicHandler {
            return instance.value
        }

        fun getSosLabel(): String {
            return SOS_LABEL
        }

        fun queueSla(context: Context, incidentId: Long) {
            getInstance().queueSla(context, incidentId)
        }

        fun startSos(context: Context, incidentId: Long) {
            getInstance().startSosImmediately(context, incidentId)
        }

        /**
         * Plays the default notification sound when a warning is new for the incident, then stores
         * the new state.
         */
        fun showWarning(
            context: Context,
            reason: WarningState,
            impactedIncidentId: Long = getInstance().activeIncidentId.get(),
        ) {
            launchUI {
                if (reason == WarningState.FIRST_WARNING) {
                    val remainingSeconds = Clock.remainingSeconds(getInstance().deadline)
                    if (remainingSeconds in Long.MIN_VALUE..0L) return@launchUI
                    // For FIRST_WARNING: zero or less returns. From 65 to 120 seconds, including
                    // exactly 120, it waits the full remaining time. Above 120 it returns. Below
                    // 65 it goes on at once.
                    if (remainingSeconds in 65..120L) {
                        delay(remainingSeconds * 1_000L)
                    } else if (remainingSeconds in 120..Int.MAX_VALUE.toLong()) return@launchUI
                }
                val previous = getInstance().warningStates[impactedIncidentId] ?: WarningState.NONE
                // From NONE any reason sounds. From an earlier warning only FINAL_WARNINGS sounds,
                // so every final-warning tick plays while a repeated FIRST_WARNING does not.
                val (shouldNotify, newState) = when (previous) {

                    WarningState.NONE -> {
                        true to reason
                    }

                    WarningState.FIRST_WARNING, WarningState.FINAL_WARNINGS -> {
                        if (reason == WarningState.FINAL_WARNINGS) {
                            true to WarningState.FINAL_WARNINGS
                        } else {
                            false to previous
                        }
                    }
                }
                if (shouldNotify) {
                    val notification = RingtoneManager
                        .getRingtone(
                            context.applicationContext,
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                        )
                    notification.play()
                }
                // Stored even when nothing played, so a later FIRST_WARNING for this incident
                // stays silent.
                getInstance().warningStates[impactedIncidentId] = newState
            }
        }

        fun dispose() {
            getInstance().disposeHandlerState()
        }

        private fun incidentIdOf(details: IncidentDetails): Long {
            return details.incidentId
        }

        /**
         * Checks the status against activeStatusIds, the same set used for missions.
         */
        private fun isSlaStatus(details: IncidentDetails): Boolean {
            return details.lastStatusId in activeStatusIds
        }

        private fun isActiveMission(data: UserDetails.MissionData): Boolean {
            return data.userIncidentLastStatus in activeStatusIds
        }

        private fun incidentIdOfMission(data: UserDetails.MissionData): Long {
            return data.incidentId
        }


        // status ids that start the SLA countdown
        private val slaStatusIds = setOf(
            120,
            121,
            )

        // status ids that end the SLA countdown of the active incident
        private val sosStatusIds = setOf(
            200,
            201,
            250,
            251,
            252,
            253,
            300,
            301,
            20,
            121,
            115,
        )

        // status ids of incidents that stay relevant for the countdown
        private val activeStatusIds = setOf(10,
            21,
            100,
            101,
            110,
            111,
            115,
            120,
            121,
            311)

        /**
         * A deadline survives only while the work status is in this set; SystemStateListener
         * clears it on any other status.
         */
        private val idleWorkStatuses = setOf(
            SystemState.WorkStatus.AWAY,
            SystemState.WorkStatus.ROUTINE,
            SystemState.WorkStatus.EN_ROUTE,
            SystemState.WorkStatus.ON_SCENE,
            SystemState.WorkStatus.IN_ESCORT,
        )
    }

    /**
     * Prunes stale incidents first, then checks each new incident once on its own incident thread.
     */
    private fun queueSla(context: Context, incidentId: Long) {
        removeIrrelevantIncidents(incidentId)
        if (!queuedIncidents.add(incidentId)) return
        IncidentStateActions.threadFor(incidentId).post {
            checkSlaCompletion(incidentId, context)
        }
    }

    /**
     * Runs off the caller's thread, after the queue add, through the incident-specific handler.
     */
    private fun checkSlaCompletion(incidentId: Long, context: Context) {
        val queryResponse = queryIncident(incidentId)
        if (queryResponse?.activateSOSWhenSLADone == true) {
            slaIncidents += incidentId
            val impactedIncident = IncidentDetailsStore.get(incidentId)
            // An incident still at ACKNOWLEDGE_EVENT is moved to ON_WAY_TO_EVENT synchronously.
            if (impactedIncident?.lastStatusId== CommonConsts.StatusesInServer.ACKNOWLEDGE_EVENT) {
                IncidentStateActions.reportStateSync(context, incidentId, CommonConsts.StatusesInServer.ON_WAY_TO_EVENT)
            }
        }
    }

    /**
     * Relevant incidents are active-status missions from the user details, active-status incident
     * details, and the given incidentId when it is above zero.
     */
    fun removeIrrelevantIncidents(incidentId: Long) {
        val log = mutableListOf("Sanitising")
        var relevantIds = ConfigurationStore.getInstance().userDetails.activeMissions.asSequence()
            .filter { isActiveMission(it) }
            .map { incidentIdOfMission(it) }
            .toSet() +
            IncidentDetailsStore.getAllIncidentDetails().asSequence()
                .filter { isSlaStatus(it) }
                .map { incidentIdOf(it) }
                .toSet()
        if (incidentId > 0L) {
            relevantIds = relevantIds + incidentId
        }
        log.add("relevants:[" + relevantIds.joinToString(",") + "]")
        // The removal list is built first, so neither set is changed while it is being iterated.
        queuedIncidents.removeAll(queuedIncidents.filter { it !in relevantIds })
        slaIncidents.removeAll(slaIncidents.filter { it !in relevantIds })
        val currentIncidentId = activeIncidentId.get()
        // An active deadline whose incident is no longer relevant is ended through clearDeadline.
        if (currentIncidentId > 0L && currentIncidentId !in relevantIds) {
            log.add("removing $currentIncidentId, not relevant")
            clearDeadline(currentIncidentId)
        }
    }

    /**
     * Keeps only the application context and registers the JS reportEvent hook and the
     * system-state listener.
     */
    fun attach(context: Context) {
        contextRef = WeakReference(context.applicationContext)
        alarmManager =
            context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        (CallbackRegistry.instance
            .register(
                "JSPlugin",
                JsPluginRegister::class.java,
            ) as JsPluginRegister)
            .register(
                "reportEvent",
                reportEventCallback
            )

        CallbackRegistry.instance
            .register("SystemStateRegistrar", SystemStateRegistrar::class.java)
            .register("StateChangeEvent", stateChangeListener)

        // Runs before the incident listener is registered, so a saved countdown is back in place
        // before change events can start a new one.
        restoreDeadline(context)
        // SLA eligibility is rebuilt from later incident changes through queueSla.
        slaIncidents.clear()
        queuedIncidents.clear()
        IncidentChangeRegistrar.register(incidentChangeListener)
    }

    /**
     * Returns at once when an in-memory deadline is already valid. JSON that fails to parse or is
     * missing becomes EMPTY_DEADLINE.
     */
    private fun restoreDeadline(context: Context?) {
        // load the state
        if (context == null || Clock.isValid(deadline)) return

        val raw = Prefs.read(context, DEADLINE_PREF, "") // DEADLINE_PREF = "CountdownSosDeadline"
        val saved = try {
            gson.fromJson(raw, SavedState::class.java) ?: EMPTY_DEADLINE
        } catch (_: Exception) {
            EMPTY_DEADLINE
        }

        val savedDeadline = saved.deadline
        val elapsedSeconds = Clock.secondsSince(savedDeadline)
        // A deadline more than 10 seconds in the past is dropped from Prefs; otherwise it is
        // brought back.
        if (elapsedSeconds > 10L) {
            Prefs.clean(context, DEADLINE_PREF)
        } else {
            // Only takes over the incident id if none is set, so a deadline already running keeps
            // its incident.
            activeIncidentId
                .compareAndSet(
                    EMPTY_DEADLINE.incidentId,
                    saved.incidentId
                )
            deadline = savedDeadline
        }
    }

    /**
     * Swaps the caller's old tick subscription for a new one, points the snooze dialog at this
     * activity, and returns the new handle.
     */
    fun rebind(activity: FragmentActivity, onTick: (Long, Long, Boolean)-> Unit, oldHandle: String):String {
        callbackRegistry.removeSubscriber(oldHandle)
        reportEventCallback.setActivityRef(WeakReference(activity))
        return callbackRegistry.addSubscriber(onTick)
    }

    /**
     * Holds the tick subscribers and calls each with the incident id, remaining seconds and
     * hasDeadline flag.
     */
    private class TickCallbackRegistry  : SubscriberRegistry<(incidentId: Long, remainingSeconds: Long, hasDeadline: Boolean)-> Unit>() {
        fun notifyListeners(incidentId: Long, remainingSeconds:Long, hasDeadline: Boolean) {
            getSubscriberList().forEach {
                it(incidentId, remainingSeconds, hasDeadline)
            }
        }
    }

    private inner class IncidentChangeListener : IncidentChangeRegistrar.OnIncidentChangeListener {
        override fun onIncidentChange(
            eventType: IncidentChangeRegistrar.Event,
            incidentId: Long,
            statusId: Int,
        ) {
            // Only incidents marked in slaIncidents can start or end the countdown.
            if (incidentId > 0L && slaIncidents.contains(incidentId)) {
                // Status 121 is in both sets. With no deadline running it starts one; while this
                // incident's deadline runs it clears it.
                if (!hasDeadline() && statusId in slaStatusIds) {
                    startSlaDeadline(incidentId)
                } else if (statusId in sosStatusIds && activeIncidentId.get() == incidentId ) {
                    clearDeadline(incidentId)
                }
            }
            // Every change, including those for unmarked incidents, goes through queueSla so
            // eligibility and pruning stay current.
            val context = contextRef.get() ?: return
            queueSla(context, incidentId)
        }
    }


    /**
     * Forces a fresh query so the completion time is current.
     */
    fun startSlaDeadline(incidentId: Long) {

        val incident = queryIncident(incidentId, true)
        val incidentDeadline: Long =
            incident?.incidentSLA?.completionTime ?: EMPTY_DEADLINE.deadline
        // Starts only when the incident asks for SOS at SLA end and has a positive completion
        // time; the missing case is -1.
        if (incident?.activateSOSWhenSLADone == true && incidentDeadline > 0) {
            activeIncidentId.set(incidentId)
            setDeadline(incidentDeadline, incidentId)
        }
    }

    fun checkDeadline(context: Context) {
        checkDeadlineState(context)
    }

    /**
     * Synchronized on the handler, like clearDeadline, so it does not race a job being replaced.
     */
    private fun cancelWarningJob() {
        synchronized(this) {
            // turns off the sos flow
            var job = warningJob
            // A job that is already cancelled is not cancelled again; the field is cleared either
            // way.
            if (job?.isCancelled == true) job = null
            job?.cancel()
            warningJob = null
        }
    }

    /**
     * Removes the saved deadline every time it runs.
     */
    fun clearDeadline(incidentId: Long) {
        synchronized(this) {
            clearStoredDeadline()
            // A negative id ends any countdown. Otherwise only the matching active incident is
            // reset, and the compare-and-set makes the reset happen once.
            if (incidentId < 0 || activeIncidentId.compareAndSet(incidentId, EMPTY_DEADLINE.incidentId)) {
                if (incidentId < 0) activeIncidentId.set(EMPTY_DEADLINE.incidentId)
                cancelWarningJob()
                val c = incidentId
                // Called before deadline is set to -1, so the final tick still sees the old
                // remaining time.
                scheduleLastRefresh(c)
                deadline = -1L
            }

            // This runs even when the ids do not match. Example: with 9 active, clearDeadline(7)
            // leaves the deadline but stops polling and both alarms.
            sosJob?.cancel()
            sosJob = null
            val context = contextRef.get() ?: return
            if (!supportsServerSos) cancelAlarm(context, AlarmType.SOS)
            cancelAlarm(context, AlarmType.WARNING)
        }
    }

    /**
     * Uses only the incident id, so a deadline value without an active id counts as none.
     */
    fun hasDeadline(): Boolean {
        return activeIncidentId.get() > 0L
    }

    /**
     * Sets or replaces the deadline and its alarms; incidentId defaults to the active incident.
     */
    fun setDeadline(d: Long, incidentId: Long = activeIncidentId.get()) {
        // cleanup other requests
        if (Clock.isInvalid(d)) return
        val c = contextRef.get() ?: return

        // Resetting to NONE lets the first warning sound again for the new deadline.
        warningStates[incidentId] = WarningState.NONE

        val savedState = gson.toJson(SavedState(incidentId, d))
        Prefs.write(c, DEADLINE_PREF, savedState)
        cancelWarningJob()
        deadline = d
        // check the countdown every second while a deadline is set
        warningJob = warningJob ?: JMCoroutines.launch {
            // The loop ends when cancelWarningJob clears the field or the active incident is
            // reset.
            delay(100L)
            while (warningJob != null && hasDeadline()) {
                checkDeadlineState(c)
                delay(1000L)
            }
        }

        // The WARNING alarm is set one minute early. Example: d = 1,000,000 ms arms it at 940,000
        // ms.
        scheduleAlarm(c, AlarmType.WARNING, d - 1000 * 60)
        if (!supportsServerSos) scheduleAlarm(c, AlarmType.SOS, d)
    }

    /**
     * The deadline parameter here is an alarm time in epoch ms, not the field of the same name.
     */
    private fun scheduleAlarm(context: Context, type: AlarmType, deadline: Long) {
        if (Clock.isInvalid(deadline)) return
        // Without server SOS, a push wake-up is also requested 30 seconds after the alarm time and
        // keyed by the type name.
        if (!supportsServerSos) PushNotificationsHelper.requestWakeupCall(Date(deadline + 30 * 1000), WakeupCallMessage().setPurpose(type.name), type.name)

        val intent = createAlarmIntent(context, type)
        alarmManager?.set(AlarmManager.RTC_WAKEUP, deadline, intent)
    }

    fun removeConsumer(consumerId: String) {
        callbackRegistry.removeSubscriber(consumerId)
    }

    /**
     * The request codes must stay distinct so each type keeps its own PendingIntent.
     */
    enum class AlarmType(val requestCode: Int) {
        WARNING(1),
        SOS(2),
    }

    /**
     * The context is cleared only after clearDeadline, which needs it to cancel the alarms.
     */
    private fun disposeHandlerState() {
        try {
            sosJob?.let {
                if (!it.isCancelled) it.cancel()
            }
        } catch (_: Exception) {
        }

        sosJob = null
        clearStoredDeadline()
        // The -1 id resets the active incident whatever it is.
        clearDeadline(-1L)
        contextRef.clear()
        callbackRegistry.clearSubscribers()
        slaIncidents.clear()
        queuedIncidents.clear()
        CallbackRegistry.instance
            .register("SystemStateRegistrar", SystemStateRegistrar::class.java)
            .unregister("StateChangeEvent",stateChangeListener)

        (CallbackRegistry.instance
            .register(
                "JSPlugin",
                JsPluginRegister::class.java,
            ) as JsPluginRegister).unregister("reportEvent",reportEventCallback)
        IncidentChangeRegistrar.remove(incidentChangeListener)
    }

    /**
     * Handles reportEvent calls from the JS bridge. An "SlaClicked" event opens the snooze dialog
     * while a deadline runs.
     */
    private inner class OnReportEvent : JsCallback {
        private var activityRef: WeakReference<FragmentActivity> =  WeakReference(null)

        override fun jsCallback(requestName: String, vararg requestData: Any?) {
            // The first argument is expected to be a JsonParser; the name defaults to "None".
            val callbackParams =  requestData[0] as JsonParser
            val name = callbackParams.optString("name", "None") ?: return
            val activity = activityRef.get() ?: return

            // The name match ignores case. Without an active deadline or a bound activity the
            // event is dropped.
            if (name.equals("SlaClicked", true) && hasDeadline()) {
                CountdownSnoozeDialogue.show(
                    activity,
                    R.id.overlayLayout,
                    arrayOf("1m", "2m", "5m", "10m"),
                    arrayOf("1m", "2m", "5m", "10m"),
                    longArrayOf(1, 2, 5, 10),
                ).setExtensionListener { minutes ->
                    val newDeadline = minutes * 60_000L + deadline
                    // A snooze extends the current deadline. Example: deadline T and a 5-minute
                    // choice give T + 300,000 ms.
                    val currentIncidentId = activeIncidentId.get()
                    if(currentIncidentId > 0L) {
                        val remainingSeconds = Clock.remainingSeconds(newDeadline)
                        // If more than a minute will remain, an earlier warning is reset so it can
                        // sound again.
                        if(remainingSeconds > 60L) {
                            val previousState = warningStates[currentIncidentId] ?: WarningState.NONE
                            if (previousState == WarningState.FIRST_WARNING || previousState == WarningState.FINAL_WARNINGS) {
                                warningStates[currentIncidentId] = WarningState.NONE
                            }
                        }
                    }
                    var shouldReset = true
                    if (supportsServerSos) {
                        // Tell the server to extend the client SLA
                        val c = newDeadline
                        // With server SOS the server is updated first on a background context;
                        // only a successful post applies the change locally.
                        shouldReset = JMCoroutines.withContext {
                            postIncidentUpdate(c).isSuccess
                        }
                    }
                    if (shouldReset) setDeadline(newDeadline)

                    // Sent back to the dialog to say whether the extension was applied.
                    shouldReset
                }
            }
        }

        fun setActivityRef(activity: WeakReference<FragmentActivity>) {
            this.activityRef = activity
        }

        /**
         * Posts the new completion time for the active incident to the incident upsert endpoint.
         */
        private fun postIncidentUpdate(deadline: Long): HttpRetcode {
            // Formats the time as ISO-8601 in UTC with milliseconds and a literal Z.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            val deadlineStr = dateFormat.format(Date(deadline))
            val content = JsonObjectBuilder(
                "OrgID" to  ConfigurationStore.getInstance().orgId,
                "IncidentID" to activeIncidentId.get(),
                "IncidentDetailsSection" to JsonObjectBuilder(
                    "UpdatePolicy" to 1,
                    "IncidentDetailsData" to JsonObjectBuilder(
                        "IncidentSLA" to JsonObjectBuilder(
                            "CompletionTime" to deadlineStr,
                        )
                    )
                ),
            )
            val endpoint = UriComposer().appendPath("incident/upsert/json/#org/#org").toString()
            return HttpTransceiver().post(endpoint, content.toString())
        }
    }

    private inner class SystemStateListener : SystemStateCallback {
        override fun onStateChanged(
            source: Any,
            eventName: String,
            workStatus: SystemState.WorkStatus,
            preparednessLevel: SystemState.PreparednessLevel
        ) {
            // A work status outside idleWorkStatuses ends the running deadline for the active
            // incident.
            if (hasDeadline() && !idleWorkStatuses.contains(workStatus)) {
                val currentId = activeIncidentId.get()
                clearDeadline(currentId)
            }
        }
    }
}
