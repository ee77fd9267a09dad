/*
 * Tracks incidents until they expire and reports to one listener why each alarm stops. addIncident
 * stores a fallback deadline, tracks the id and calls schedule, which finds the nearest future
 * expiration and either checks at once or arms the timer. Each check refreshes the store, reports
 * and drops finished incidents, purges any with no time left, then schedules again. shutdown ends
 * every tracked alarm before clearing state.
 */
package com.belrorix.android.apis.model.alert_model

import android.annotation.SuppressLint
import android.content.Context
import com.belrorix.android.apis.model.mission.IncidentDetailsStore
import com.belrorix.android.apis.model.pushnotifications.PushIncidentBehaviourRules
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.utils.threading.JobManager
import time.Clock
import hh.TaskTimer
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.TimerTask
import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.runBlocking

@SuppressLint("UseSparseArrays")
class IncidentExpirationManager constructor(context: Context) {

    enum class Event {
        ALARM_SHOULD_END,
        EXPIRED,
        DID_NOT_ANSWER
    }

    // Keep only a weak reference to the application context.
    private val contextRef: WeakReference<Context> = WeakReference(context.applicationContext)
    /**
     * Shared with the unsynchronized timer task and removeIncident, and the concurrent set
     * tolerates removal during iteration.
     */
    internal val trackedIncidentIds = ConcurrentSkipListSet<Long>()

    /**
     * There is one listener slot: register replaces it and unregister restores this no-op.
     */
    internal var onExpired: (Event, Long) -> Unit = { _, _ -> }

    // Fallback alarm expiration time per incident, used when the incident has no valid expiration time.
    private val defaultAlarmExpirationLimit: HashMap<Long, Long> = HashMap<Long, Long>()

    @Synchronized
    fun shutdown() {
        // Each id is reported before clean empties the set.
        for (id in trackedIncidentIds) {
            onExpired(Event.ALARM_SHOULD_END, id)
        }

        clean()
        this.timer?.stop()
    }

    @Synchronized
    fun clean() {
        trackedIncidentIds.clear()
        // If the context has been collected, the ids are still cleared but the preference is left.
        val context = contextRef.get() ?: return
        Prefs.clean(context, PENDING_INCS_FOR_EXPIRATION)
    }

    private var timer: TaskTimer? = TaskTimer("IncidentExpirationTimer")

    @Synchronized
    internal fun schedule() {
        // Find the nearest future expiration among tracked incidents.
        val byNextExpiration = IncidentDetailsStore.getAllIncidentDetails()
                .filter {
                    trackedIncidentIds.contains(it.incidentId)
                            &&
                            it.expirationTime > Clock.now()
                }
                .map { it.expirationTime }

        // Example: expirations at now+5 s and now+60 s give now+5 s; with none in the future,
        // checks stop.
        val gotAny = byNextExpiration.minOrNull()
        if (gotAny != null) {
            val triggerAt = Clock.millisUntil(gotAny)
            // So a 5000 ms delay runs the check now, while 60000 ms goes to the timer.
            if (triggerAt in -31449600000L..10000L) { // due soon (or broken time): check right away
                JobManager.submit { IncidentQueryTask().run() }
            } else {
                timer?.schedule(IncidentQueryTask(), triggerAt)
            }
        }

    }

    internal fun isIncidentWithoutNotifications(incidentId: Long) =
            PushIncidentBehaviourRules.instance.has(incidentId, PushIncidentBehaviourRules.Rules.NO_NOTIFICATION)


    /**
     * Blocks its thread until the store refresh completes.
     */
    internal inner class IncidentQueryTask : TimerTask() {
        override fun run() {
            runBlocking {
                // Refresh necessary data.
                IncidentDetailsStore.refreshIncidentDetails().join()

                // Get latest incident details for the tracked incidents.
                val incidentsToTrack = IncidentDetailsStore.getAllIncidentDetails()
                        .filter { return@filter trackedIncidentIds.contains(it.incidentId) }

                // Calculate which expired.
                val expiredIncidents = incidentsToTrack.mapNotNull {
                    // First match wins; an incident more than 1 ms from expiring returns null and
                    // stays tracked.
                    when {
                        isIncidentWithoutNotifications(it.incidentId) -> ExpirationItem(it, Event.ALARM_SHOULD_END)
                        !relevantStatuses.contains(it.lastStatusId) -> ExpirationItem(it, Event.EXPIRED)
                        it.remainingTimeInSec <= 0 -> ExpirationItem(it, Event.EXPIRED)
                        // Only take values close to the expiration moment or broken ones.
                        (it.expirationTime - Clock.now()) !in -31449600000L..1L -> null
                        it.lastStatusId == 100 || it.lastStatusId == 101 -> ExpirationItem(it, Event.ALARM_SHOULD_END)
                        else -> ExpirationItem(it, Event.EXPIRED)
                    }
                }


                for (toExpire in expiredIncidents) {
                    onExpired(toExpire.event, toExpire.incident.incidentId)
                    trackedIncidentIds.remove(toExpire.incident.incidentId)
                }

                // Runs after the loop, so incidents reported above are no longer tracked and are
                // not reported twice.
                purgeOldTasks()
                schedule()
            }
        }
    }

    internal fun purgeOldTasks() {
        // Get latest incident details for the tracked incidents.
        IncidentDetailsStore.getAllIncidentDetails()
                .filter { trackedIncidentIds.contains(it.incidentId) }
                // Calculate which expired.
                .mapNotNull {
                    when {
                        // Under one remaining second ends the alarm whatever the status.
                        Clock.toRemainingSec(it.expirationTime) < 1 -> it
                        else -> null
                    }
                }
                .forEach {
                    onExpired(Event.ALARM_SHOULD_END, it.incidentId)
                    trackedIncidentIds.remove(it.incidentId)

                }
    }


    @Synchronized
    fun addIncident(incidentId: Long, lastExpirationTimeFromRemoteInSec: Long): Boolean {

        // Stored before validation, so even a rejected incident gets a 300 s fallback.
        defaultAlarmExpirationLimit[incidentId] = Clock.afterSeconds(DEFAULT_ALARM_TIMEOUT)

        // Example: 0 returns false and the id stays untracked; 120 tracks it with a now+120 s
        // fallback.
        if (lastExpirationTimeFromRemoteInSec < MIN_EXPIRATION_TIME_SEC)
            return false

        defaultAlarmExpirationLimit[incidentId] = Clock.afterSeconds(lastExpirationTimeFromRemoteInSec)
        trackedIncidentIds.add(incidentId)

        IncidentDetailsStore.addIfMissing(incidentId, lastExpirationTimeFromRemoteInSec)

        schedule()
        return true
    }

    fun removeIncident(incidentId: Long) {
        // A timer already armed still fires, and the task then skips this id.
        trackedIncidentIds.remove(incidentId)
    }


    fun register(onExpired: (Event, Long) -> Unit) {
        this.onExpired = onExpired
    }


    fun unregister() {
        onExpired = { _, _ -> }
    }


    @Synchronized
    fun lastIncidentAlarmExpiration(): Long {

        // Covers every stored incident, tracked or not, except those without notifications.
        return IncidentDetailsStore.getAllIncidentDetails()
                .filter { !isIncidentWithoutNotifications(it.incidentId) }
                .map { details -> details.expirationTime?.takeIf { it >= 0 } ?: defaultAlarmExpirationLimit[details.incidentId] ?: -1L }
                .maxOrNull() ?: -1
    }

    companion object {
        /**
         * Any other status expires the incident at the next check.
         */
        private val relevantStatuses = setOf(300, 301, 310, 20)
        private const val MIN_EXPIRATION_TIME_SEC = 1L
        private const val LOG_TAG = "IncidentExp"

        private const val DEFAULT_ALARM_TIMEOUT: Long = 300 // in seconds

        /**
         * Preference key removed by clean.
         */
        private const val PENDING_INCS_FOR_EXPIRATION = "PENDING_INCS_FOR_EXPIRATION"
    }

}
