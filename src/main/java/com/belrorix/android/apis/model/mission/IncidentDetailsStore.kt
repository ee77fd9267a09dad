/*
 * Keeps an in-memory map of incident details keyed by incident id, in step with the server. init
 * subscribes one EventHandler to push notifications and incident-change events and starts a
 * refresh; shutdown empties the map and unsubscribes that handler. Events add entries with
 * putIfAbsent and schedule a delayed refresh, and each successful refresh replaces the map with
 * the valid states the server returns.
 */
package com.belrorix.android.apis.model.mission

import android.content.Context
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.model.pushnotifications.PushNotificationCallback
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsRegistrar
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.threading.JMCoroutines
import json.JsonObjectBuilder
import json.JsonUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

object IncidentDetailsStore {

    private val items = ConcurrentHashMap<Long, IncidentDetails>()
    private val eventHandler = EventHandler()
    /**
     * Set under the object lock in refreshIncidentDetails and reset to null by the job itself when
     * it finishes.
     */
    private var refreshJob: Job? = null

    /**
     * Returns null when a new entry was inserted, else the existing entry untouched; callers use
     * this to decide whether to refresh.
     */
    fun addIfMissing(incidentId: Long, remainingTimeInSec: Long) : IncidentDetails?{
        // Note: timer is calculated from incoming data.
        return items.putIfAbsent(incidentId, IncidentDetails(incidentId, remainingTimeInSec))
    }

    fun addIfMissingByStatus(incidentId: Long, lastStatusId: Int) : IncidentDetails? {
        return items.putIfAbsent(incidentId, IncidentDetails().also {
            it.incidentId = incidentId
            it.lastStatusId = lastStatusId
        })
    }

    fun dumpDatabase() {
    }

    fun get(incidentId: Long) : IncidentDetails? {
        return items[incidentId]
    }

    fun getAllIncidentDetails(): List<IncidentDetails> {
        return items.values.toList()
    }

    fun init() {
        (CallbackRegistry.instance
            .register("PushNotificationRegistrar",
                PushNotificationsRegistrar::class.java) as PushNotificationsRegistrar)
            .registerPN(eventHandler)
        IncidentChangeRegistrar.register(eventHandler)
        refreshIncidentDetails()
    }

    @Synchronized
    fun refreshIncidentDetails(precedingDelay: Long=0): Job {
        // reuse a refresh that is still running
        refreshJob?.let {
            if (it.isActive) {
                return it
            }
        }
        val job = JMCoroutines.launch {
            if (precedingDelay > 0) {
                delay(precedingDelay)
            }
            refreshIncidentDetailsSync()
            refreshJob = null
        }!!
        refreshJob = job
        return job
    }

    @Synchronized
    fun refreshIncidentDetailsSync() {
        // The request carries the user id and every incident id currently in the map, including
        // placeholders added by events.
        val requestJson = JsonObjectBuilder()
            .putNumber("UserId", ConfigurationStore.getInstance().userId)
            .putList("IncidentIDs", items.keys)
            .getJson()
        val uri = UriComposer()
            .appendPath("incident/IncidentStateForMobile/json/#org/#org")
            .build().toString()
        val result = HttpTransceiver().post(uri, requestJson.toString())
        if (result.isSuccess) {
            // A failed request or a reply without IncidentStates leaves the map unchanged.
            val jsonArray =
                result.dataAsJson.optJSONArray("IncidentStates") ?: return
            // The map is rebuilt, not merged: e.g. a reply with a valid state for 7 and one
            // lacking LastStatusId leaves only 7.
            items.clear()
            items.putAll(JsonUtils.mapObjects(jsonArray) { IncidentDetails().updateFromJson(it) }
                .filter { it.isValid() }
                .map { it.incidentId to it}
                .toMap())
        }
    }

    fun shutdown() {
        items.clear()
        (CallbackRegistry.instance
            .register("PushNotificationRegistrar",
                PushNotificationsRegistrar::class.java) as PushNotificationsRegistrar)
            .unregisterPN(eventHandler)
        IncidentChangeRegistrar.remove(eventHandler)
    }

    //**********************************************************************************************
    // Inner Types
    //**********************************************************************************************

    private class EventHandler: PushNotificationCallback,
        IncidentChangeRegistrar.OnIncidentChangeListener {

        // IncidentChangeListener
        override fun onIncidentChange(
            eventType: IncidentChangeRegistrar.Event,
            incidentId: Long,
            statusId: Int
        ) {
            get(incidentId)?.let { it.lastStatusId = statusId }
            // The status is written to an existing entry first, so putIfAbsent returns it and a
            // refresh follows if it is valid; an unknown id gets a placeholder and null, which
            // also refreshes. E.g. known incident 7 with status 3 is updated, then refreshed 500
            // ms later.
            addIfMissingByStatus(incidentId, statusId).let {
                if (it == null || it.isValid()) {
                    refreshIncidentDetails(500L)
                }
            }
        }

        // PushNotificationCallback
        override fun onPush(context: Context, pnGenPayload: PNGenPayload) {
        }

        override fun onPush(context: Context, mmisCode: Int, pnData: PNData) {
            // Code 102 adds an entry from the push's id and time left if absent and schedules a
            // refresh; 110 drops the entry without contacting the server; other codes are ignored.
            when (mmisCode) {
                102 -> {
                    addIfMissing(pnData.incidentId, pnData.timeLeft).let {
                        if (it == null || it.isValid()) {
                            refreshIncidentDetails(500L)
                        }
                    }
                }
                110 -> {
                    items.remove(pnData.incidentId)
                }
            }
        }
    }
}
