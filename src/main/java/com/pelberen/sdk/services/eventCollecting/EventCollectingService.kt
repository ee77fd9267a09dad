/*
 * Collects app events, adds location, user, organization and device details to each one, queues
 * them in a local database and uploads them in batches on a timer. The lateinit dependency fields
 * are assigned from outside. Then start must run before scheduleSendEvents or any event arrives,
 * because it opens the queue, creates the handler and subscribes to the event bus. Inserts and
 * send rounds both run on one background handler thread, and each send round reposts itself every
 * fifteen minutes.
 */
package com.pelberen.sdk.services.eventCollecting

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.pelberen.sdk.common.logging.Logger
import com.pelberen.sdk.http.RetrofitManager
import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.models.eventCollecting.Location
import com.pelberen.sdk.models.location.ExtendLocation
import com.pelberen.sdk.services.contactsService.ContactsService
import com.pelberen.sdk.services.eventCollecting.eventCollectorDb.EventCollectorDbHelper
import app.util.EventBusManager
import app.eventcollector.EventCollectorMessage
import app.eventstore.EventCollectorDao
import app.location2.LocationService
import app.login.DeviceMetaProvider
import app.login.PresenceServiceBase
import org.greenrobot.eventbus.Subscribe
import org.slf4j.LoggerFactory
import app.core.SettingsStore
import kotlin.time.Duration.Companion.minutes

open class EventCollectingService {

    lateinit var context: Context
    lateinit var retrofitManager: RetrofitManager;
    lateinit var contactsService: ContactsService;
    lateinit var settingsProvider: SettingsStore
    lateinit var pelbeRenPresenceService: PresenceServiceBase
    lateinit var loginServiceUtils: DeviceMetaProvider
    lateinit var locationService: LocationService

    private var eventCollectorDbHelper: EventCollectorDbHelper? = null
    private var eventQueue: EventCollectorDao? = null
    private lateinit var handler: Handler
    private var readyToSend: Boolean = true
    private val sendInterval: Long = 15.minutes.inWholeMilliseconds
    private val sendEventsRunnable = ::sendEventsToServer
    private val handlerThread = HandlerThread("EventCollectorThread")
    private val logger = LoggerFactory.getLogger("EventCollectingService")

    // Sends queued events once there are at least 10, or on the round after a skipped one
    private fun sendEventsToServer() {
        val eventsQueue = eventQueue?.getAll()
        // Example: a round that finds 4 events skips them and clears readyToSend, and fifteen
        // minutes later the 6 events then queued are sent at once. An empty queue also clears the
        // flag, so a small batch waits up to two rounds.
        if (!eventsQueue.isNullOrEmpty() && (eventsQueue.size >= 10 || readyToSend.not())) {
            Logger.debug(logger, "Sending ${eventsQueue.size} events to server")
            val sendResult = retrofitManager.sendEvents(eventsQueue.toTypedArray())
            // A failed or null result leaves the queue intact for the next round, yet readyToSend
            // is still reset to true.
            if (sendResult?.isSucceeded == true) {
                eventQueue?.deleteAll()
            }
            readyToSend = true
        } else {
            Logger.debug(logger, "Not enough events to send")
            readyToSend = false
        }
        // Rescheduling itself keeps the round repeating for as long as the handler thread lives.
        handler.postDelayed(sendEventsRunnable, sendInterval)
    }

    fun start() {
        eventCollectorDbHelper = EventCollectorDbHelper.getDatabase(context)
        eventQueue = eventCollectorDbHelper?.eventCollectorDao()
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        EventBusManager.registerTypes(this, EventBusType.GENERAL)
    }


    /**
     * Each call adds its own repeating chain, because every round reposts the same runnable.
     */
    fun scheduleSendEvents() {
        handler.postDelayed(sendEventsRunnable, sendInterval)
    }

    @Subscribe
    fun onEvent(eventCollectorMessage: EventCollectorMessage) {
        val loginMetaData = loginServiceUtils.collectLoginMetaData(context)
        // The location is chosen in order: the allowed presence location, replaced by the
        // published one when location use is on and one exists, then the default when the result
        // is null or has invalid coordinates.
        var currentLocation: ExtendLocation? = pelbeRenPresenceService.getLocationIfAllowed()
        if (pelbeRenPresenceService.shouldUseLocation() && locationService.getPublishedLocation() != null) {
            currentLocation = locationService.getPublishedLocation()
        }
        if (currentLocation == null || !pelbeRenPresenceService.hasValidCoordinates(currentLocation)) {
            currentLocation = locationService.getDefaultLocation()
        }
        eventCollectorMessage.data.location =
            Location(currentLocation?.longitude, currentLocation?.latitude)
        eventCollectorMessage.data.userId = contactsService.getSelfUser()?.id
        eventCollectorMessage.data.userName = contactsService.getSelfUser()?.displayName
        eventCollectorMessage.data.additionalDetails?.let { additionalDetails ->
            additionalDetails.destinationId?.let {
                // When no contact or name is found for destinationId, destinationName is set to
                // null.
                val destinationName = contactsService.getContact(it)?.displayName
                additionalDetails.destinationName = destinationName
            }
        }
        val accountSettings = settingsProvider.getAccountSettings()
        eventCollectorMessage.data.orgId = accountSettings?.orgId
        eventCollectorMessage.data.appVersion = loginMetaData.appVersion
        eventCollectorMessage.data.networkType = pelbeRenPresenceService.getNetworkType().toString()
        // Both strings start with the device type, followed by the model or the OS version.
        eventCollectorMessage.data.deviceInfo = "${loginMetaData.deviceType} ${loginMetaData.deviceModel}"
        eventCollectorMessage.data.osVersion = "${loginMetaData.deviceType} ${loginMetaData.osVersion}"
        // A failed insert drops this event, and the exception does not reach the event bus caller.
        // The insert runs on the handler thread, so it never falls inside a send round.
        handler.post {
            try {
                eventQueue?.insert(eventCollectorMessage.data)
            } catch (ex: Exception) {
            }
        }
    }

}
