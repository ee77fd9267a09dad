/*
 * Reports incident status changes to the server by posting incident id, user id, status and, when
 * available, the device location, then notifies IncidentChangeRegistrar and SystemState only if
 * the server accepts the change. Before sending, InhibitRules compares the new status with the
 * last status stored for the incident, except for CALLED_FOR_EVENT, which is sent without
 * consulting the rules. reportStateSync allows one report per incident at a time. reportState and
 * reportStateUnsafe skip that guard. threadFor spreads incidents over six looper threads by id.
 */
package com.belrorix.android.apis.model.mission

import android.content.Context
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.threading.LooperThread
import com.belrorix.android.apis.utils.threading.Stopwatch
import time.Clock
import json.JsonObjectBuilder
import java.util.concurrent.ConcurrentSkipListSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object IncidentStateActions {
    private const val LOG_TAG = "IncidentStateActions"

    /**
     * These statuses attach a location even when LocationFacade reports a fixed location.
     */
    private val fixedLocationOverridingStatuses = setOf(CommonConsts.StatusesInServer.ARRIVED_TO_EVENT, CommonConsts.StatusesInServer.ARRIVED_TO_EVENT_MANUAL, CommonConsts.StatusesInServer.ON_WAY_TO_EVENT, CommonConsts.StatusesInServer.ON_WAY_TO_EVENT_MANUAL)

    /**
     * Holds the ids of incidents with a reportStateSync call in flight. The concurrent set makes
     * add and remove atomic across threads.
     */
    private val busyFlags = ConcurrentSkipListSet<Long>()
    /**
     * Incidents whose ids leave the same remainder modulo 6 share one thread.
     */
    private val pool = LooperThreadPool(6)
    private val inhibitRules = InhibitRules()

    data class ReportStateResult(val isSuccess: Boolean, val retcode: HttpRetcode?)

    fun reportAcknowledgeForClosureReason(context: Context, missionId: Long, reason: PNData.IncidentCancellationReason) {
        val status = when(reason) {
            // ABORTED_FROM_INCIDENT maps to 253, and every other reason maps to 252.
            PNData.IncidentCancellationReason.ABORTED_FROM_INCIDENT -> 253
            else -> 252
        }

        reportState(context, missionId, status)
    }

    fun reportState(context: Context, incidentId: Long, statusId:Int) {
        // Runs in the background on the IO dispatcher and discards the result. It calls
        // reportStateUnsafe, so busyFlags is not checked.
        GlobalScope.launch(Dispatchers.IO) {
            reportStateUnsafe(context, incidentId, statusId)
        }
    }

    fun reportStateSync(context: Context, incidentId: Long, statusId:Int): ReportStateResult {
        // Another report for this incident is in progress
        if (!busyFlags.add(incidentId)) {
            return ReportStateResult(false, null)
        }
        return try {
            reportStateSyncCriticalSection(context, incidentId, statusId)
        } finally {
            // Clearing the flag in finally keeps a thrown exception from blocking the incident for
            // good.
            busyFlags.remove(incidentId)
        }
    }

    private fun reportStateSyncCriticalSection(context: Context, incidentId: Long, statusId: Int): ReportStateResult {
        // A null retcode here marks a status rejected locally, as opposed to a server failure,
        // which carries the response.
        if (!(statusId == CommonConsts.StatusesInServer.CALLED_FOR_EVENT || checkLegality(incidentId, statusId))) {
            return ReportStateResult(false, null)
        }

        val report = mutableListOf("Reporting status $statusId for incident $incidentId") // deferred report

        val c = ConfigurationStore.getInstance()
        val uri = UriComposer().appendPath("incident/SetIncidentStatus/json/#org/#org").toString()
        val body = JsonObjectBuilder(
            "IncidentId" to incidentId,
            "UserId" to c.userId,
            "StatusId" to statusId,
            "AllowMultiFormsValidation" to true
        )

        val lf = LocationFacade.get(context)

        // Example: with a fixed location and ON_WAY_TO_EVENT, location is still attached. With a
        // fixed location and any status outside the set, it is not.
        if (!lf.isFixedLocation() || fixedLocationOverridingStatuses.contains(statusId)) {
            var bestLocation = lf.setForceCurrentLocation(true).bestLocation()

            // When no location is known, the request omits the location fields.
            if (bestLocation != null) {
                body.putAll(
                    "LocationAgeInSeconds" to Clock.ageInSeconds(bestLocation.time),
                    "Latitude" to bestLocation.latitude,
                    "Longtitude" to bestLocation.longitude
                )
            }
        }

        val stopwatch = Stopwatch()
        val r = HttpTransceiver().post(uri, data = body.toString())

        report.add("Transaction took ${stopwatch.elapsed()}")

        return with(r) { when {
            // Success needs both transport success and no StatusUpdateErrorCode in the reply.
            // optInt falls back to -1, so a missing key and an explicit -1 both count as success,
            // while a reply with StatusUpdateErrorCode 3 fails.
            isSuccess && dataAsJson.optInt("StatusUpdateErrorCode", -1) == -1 -> {
                report.add("Succeeded")
                // The change is registered and mirrored into SystemState only after the server
                // accepts it.
                IncidentChangeRegistrar.call(IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CHANGE, incidentId, statusId)

                SystemState.getInstance().reportMissionStatusChange(incidentId, statusId)

                ReportStateResult(true, r)
            }
            else -> {
                report.add("Failed, ErrCode: ${errorCode}, Message $data, Exception $exception")
                ReportStateResult(false, r)
            }
        }}.also {
            report.add("Finished after ${stopwatch.elapsed()}")
        }
    }

    fun reportStateUnsafe(context: Context, incidentId: Long, statusId:Int): ReportStateResult {
        return reportStateSyncCriticalSection(context, incidentId, statusId)
    }

    fun checkLegality(incidentId: Long, statusId: Int): Boolean {
        return inhibitRules.noPrevention(incidentId, statusId)
    }

    fun threadFor(incidentId: Long): LooperThread {
        return pool.get(incidentId)
    }

    class LooperThreadPool(size: Int) {
        private val threadPool = Array(size) {
            index -> LooperThread().setName("IncidentStateActions_$index")
        }

        /**
         * Example: incident 13 with 6 threads gives index 1.
         */
        private fun incidentHash(incidentId: Long) =
            (incidentId % threadPool.size).toInt()

        fun get(incidentId: Long): LooperThread {
            return threadPool[incidentHash(incidentId)]
        }
    }

    class InhibitRules {
        // Each rule returns true when it forbids reporting the status
        private val rules: List<(Long, Int) -> Boolean>

        init {
            // none stops at the first rule that forbids, so later rules run only while earlier
            // ones allow.
            rules = listOf(this::didNotRespondRule, this::calledOnlyAfterSent, this::dontRepeatTheSameStatus)
        }

        fun noPrevention(incidentId: Long, statusId:Int): Boolean {
            return rules.none { rule -> rule(incidentId, statusId) }
        }

        fun didNotRespondRule(incidentId: Long, statusId:Int): Boolean {
            return with(IncidentDetailsStore.get(incidentId)) {
                val inhibitingPreviousStatus = this != null && this.lastStatusId == CommonConsts.StatusesInServer.USER_DID_NOT_RESPOND
                // After USER_DID_NOT_RESPOND, status 102 or higher is blocked while 101 or lower
                // passes. An incident missing from the store is never blocked by this rule.
                val lessSeriousStatus = statusId > 101

                inhibitingPreviousStatus && lessSeriousStatus
            }
        }

        fun calledOnlyAfterSent(incidentId: Long, statusId: Int): Boolean {
            if (statusId == CommonConsts.StatusesInServer.CALLED_FOR_EVENT) {
                return with(IncidentDetailsStore.get(incidentId)) {
                    // Blocks CALLED_FOR_EVENT unless the last status is SENT_TO_USER. It also
                    // blocks when the incident is not in the store.
                    !(this != null && lastStatusId == CommonConsts.StatusesInServer.SENT_TO_USER)
                }
            }

            return false
        }

        fun dontRepeatTheSameStatus(incidentId: Long, statusId: Int): Boolean {
            return with(IncidentDetailsStore.get(incidentId)) {
                // An incident missing from the store never counts as a repeat.
                this != null && statusId == lastStatusId
            }
        }
    }
}
