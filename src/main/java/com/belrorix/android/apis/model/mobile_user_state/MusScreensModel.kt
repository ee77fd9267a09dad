/*
 * Backs the mobile user state screens by tracking duty mode and location-report mode on top of
 * SystemState, turning positions into addresses, arming alarms that end a fixed location or an
 * offline period, and reading location policy values. One instance is built through getInstance;
 * its init subscribes to network, system-state and location sources and turns their callbacks into
 * Event values that eventRegistrar hands to the StateChangeListeners registered for each event.
 * Address lookup runs resolveLastLocation, then resolveLocation (cache or background Geocoder),
 * then publishAddress on the main thread. Return times live in Prefs and are re-armed at startup;
 * when the level becomes ONLINE, onReturnToOnline clears them and notifies. shutdown undoes the
 * registrations and drops the instance.
 */
package com.belrorix.android.apis.model.mobile_user_state

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Pair
import com.belrorix.android.apis.features.common.scheduleAlarm
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.communication.ConnectivityStatus
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.CodeTableData
import com.belrorix.android.apis.model.configuration.datastructs.LocationPolicyData
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.OnLocationListener
import com.belrorix.android.apis.model.location.locationdrivers.NFProvidedLocation
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.model.systemstate.SystemStateCallback
import com.belrorix.android.apis.model.systemstate.SystemStateRegistrar
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.model.units.UnitsRepository
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.callbacks.WeakRegister
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.exceptions.CaughtException
import com.belrorix.android.apis.utils.threading.JobManager
import com.belrorix.android.apis.utils.threading.VerboseStopwatch
import app.coroutines.ManagedScope
import app.date.IsoDateUtils
import app.math.StringHasher
import json.JsonObjectBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.sameAs
import time.Clock
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs
import kotlin.math.max

class MusScreensModel private constructor(val context: Context) : KoinComponent {

    /**
     * Weak handle on the application context; every accessor that needs a context reads it first
     * and returns a neutral default (null, false, -1, 0.0 or NONE) once it has been cleared.
     */
    private var contextRef = WeakReference(context.applicationContext)
    private val notificationsWrapper: NotificationsWrapper by inject()
    /**
     * Taken only by getMobilityDescriptors in this class, which holds the write lock around the
     * code table read.
     */
    private var dataLock = ReentrantReadWriteLock()
    /**
     * Last address returned or delivered by resolveLocation; resetResolvedLocation clears it
     * whenever the fixed location is set or cleared, so the next resolveLastLocation does a fresh
     * lookup.
     */
    private var lastResolvedLocation: Address? = null
    /**
     * Set from fromUser in setCurrentDutyState and read once by onReturnToOnline, which turns it
     * into the notification's sound flag and then resets it to false.
     */
    private var muteReturnToOnlineNotification = false
    /**
     * Cached duty type, null until currentDutyState is first read; SystemStateListener overwrites
     * it on every state callback.
     */
    private var dutyState: DutyType? = null
    private val resolvedLocationRegistrar = ResolvedLocationRegistrar()
    /**
     * Lets only one geocoder job run at a time: resolveLocation claims it with compareAndSet and
     * the job's finally block releases it.
     */
    private val resolvingLocation = AtomicBoolean(false)
    /**
     * Work statuses that count as being in an incident for isInIncidents, which can block going
     * OFFLINE or fixing the location.
     */
    private val statesThatMeanInIncident by lazy {
        arrayOf(SystemState.WorkStatus.ON_SCENE, SystemState.WorkStatus.EN_ROUTE)
    }
    val unitRepo = UnitsRepository(context)
    /**
     * Two-thread scope owned by this instance; shutdown stops it.
     */
    val cor = ManagedScope(ManagedScope.newFixedPool(2, "MUS"))

    /**
     * Duty modes offered to the user; setCurrentDutyState maps ON_DUTY and ON_CALL to the ONLINE
     * level and OFFLINE to OFFLINE.
     */
    enum class DutyType {
        ON_CALL,
        ON_DUTY,
        OFFLINE
    }

    /**
     * Report modes mapped to preparedness levels in both directions: ACTIVE with ONLINE, STATIC
     * with STATIC, NONE with OFFLINE.
     */
    enum class LocationReportType {
        ACTIVE,
        STATIC,
        NONE
    }

    /**
     * Each name is also the key under which listeners register, so a dispatch reaches only the
     * listeners registered for that event.
     */
    enum class Event {
        DUTY_MODE_CHANGE,
        GPS_STATE_CHANGE,
        NETWORK_IS_DOWN,
        NETWORK_IS_UP,
        MOBILITY_CHANGED,
        SCHEDULED_RETURN_FROM_SOMETHING
    }

    interface OnResolvedLocationAvailable {
        fun onResolvedPosition(address: Address)
    }

    /**
     * Registered with both CommunicationMonitor and NetworkConnectivityManager so that either
     * source yields NETWORK_IS_UP or NETWORK_IS_DOWN.
     */
    private inner class ConnectivityListener : NetworkConnectivityManager.NetworkListener, CommunicationMonitor.NetworkEvents {
        override fun networkDown() = eventRegistrar.call(Event.NETWORK_IS_DOWN, true)

        override fun networkUp() = eventRegistrar.call(Event.NETWORK_IS_UP, true)

        override fun onNetworkConnectivityChange(status: ConnectivityStatus) {
            // The passed status is not used; the direction comes from networkIsHealthy, that is,
            // whether any transport is available right now.
            eventRegistrar.call(if (networkIsHealthy()) Event.NETWORK_IS_UP else Event.NETWORK_IS_DOWN, true)
        }
    }

    private val networkConnectivityListener = ConnectivityListener()

    private inner class LocationUpdateListener : OnLocationListener {
        // Both fresh and reported fixes become GPS_STATE_CHANGE with success true; the Location
        // itself is not passed on.
        override fun onLocation(location: Location) = eventRegistrar.call(Event.GPS_STATE_CHANGE, true)

        override fun onLocationReported(location: Location) = eventRegistrar.call(Event.GPS_STATE_CHANGE, true)

    }

    private val locationUpdateListener = LocationUpdateListener()

    /**
     * Keeps all resolved-address callbacks under one fixed key; null callbacks are ignored on
     * register and unregister.
     */
    private class ResolvedLocationRegistrar : WeakRegister<OnResolvedLocationAvailable>() {
        fun call(resolvedLocation: Address) {
            getCallees(KEY).forEach { listener -> listener.onResolvedPosition(resolvedLocation) }
        }

        fun register(callback: OnResolvedLocationAvailable?) {
            callback?.let { register(KEY, it) }
        }

        fun unregister(callback: OnResolvedLocationAvailable?) {
            callback?.let { unregister(KEY, it) }
        }

        companion object {
            private const val KEY = "ResolvedLocation"
        }
    }

    interface StateChangeListener {
        fun onStateChange(event: Event, resultSuccessful: Boolean)
    }

    /**
     * Listeners are stored under the event name, so call reaches only those registered for that
     * exact event.
     */
    private class EventRegistrar : WeakRegister<StateChangeListener>() {
        fun call(event: Event, resultSuccessful: Boolean) {
            getCallees(event.name).forEach { it.onStateChange(event, resultSuccessful) }
        }
    }

    private val eventRegistrar = EventRegistrar()

    private inner class SystemStateListener : SystemStateCallback {
        override fun onStateChanged(source: Any, eventName: String, workStatus: SystemState.WorkStatus,
                                    preparednessLevel: SystemState.PreparednessLevel) {
            // The cached duty state is refreshed before any dispatch, so listeners that read
            // currentDutyState see the new level.
            currentDutyState = resolveDutyType()
            // An applied change reports success and, when the new level is ONLINE, runs
            // onReturnToOnline; a failed apply reports failure; any other event name only
            // refreshes the duty state.
            if (eventName.sameAs("StateChangeEvent")) {
                eventRegistrar.call(Event.DUTY_MODE_CHANGE, true)
                if (preparednessLevel == SystemState.PreparednessLevel.ONLINE) onReturnToOnline()
            } else if (eventName.sameAs("StateApplyFails")) {
                eventRegistrar.call(Event.DUTY_MODE_CHANGE, false)
            }
        }
    }

    private val systemStateListener = SystemStateListener()

    /**
     * Each instance subscribes once; shutdown later removes the NetworkConnectivityManager,
     * location and system-state subscriptions.
     */
    init {
        CommunicationMonitor.register(networkConnectivityListener)
        NetworkConnectivityManager.getOrCreate(context).addListener(networkConnectivityListener)
        // The registrar comes from systemStateRegistrarKey, the same key shutdown uses to
        // unregister this listener.
        CallbackRegistry.instance.register(systemStateRegistrarKey, SystemStateRegistrar::class.java).register("StateChangeEvent", systemStateListener)
        LocationFacade[context].registerForLocationUpdates(locationUpdateListener)
        refreshScheduledEvents()
    }

    // Re-applies the stored return times so that their alarms are scheduled again
    private fun refreshScheduledEvents() {
        // Each assignment passes through scheduleReturnFromSomething: a stored time still in the
        // future is armed again, while a time already past (or the -1 default) cancels the alarm
        // and removes the pref. No listener can be registered yet here, since the instance is not
        // yet published.
        returnFromFixedTime = returnFromFixedTime
        returnFromOfflineTime = returnFromOfflineTime
    }

    /**
     * Returns this so calls can be chained; one listener may register for several events.
     */
    fun register(event: Event, listener: StateChangeListener): MusScreensModel {
        eventRegistrar.register(event.name, listener)
        return this
    }

    /**
     * A null event or listener is ignored rather than treated as an error.
     */
    fun unregister(event: Event?, listener: StateChangeListener?): MusScreensModel {
        if (event != null && listener != null) {
            eventRegistrar.unregister(event.name, listener)
        }
        return this
    }

    fun registerForResolvedLocation(weakCallback: OnResolvedLocationAvailable) {
        resolvedLocationRegistrar.register(weakCallback)
    }

    fun unregisterForResolvedLocation(weakCallback: OnResolvedLocationAvailable) {
        resolvedLocationRegistrar.unregister(weakCallback)
    }

    /**
     * Takes the later of the server-side last location time from user details and the local last
     * successful send time; for example 1000 and 1500 give 1500. Returns -1 when the context is
     * gone.
     */
    fun lastLocationReport(): Long {
        val context = contextRef.get() ?: return -1L
        val lastCommunicationTime = LocationFacade[context].getStatistics().lastSuccessfulSendTime
        return max(IsoDateUtils.parseIsoMillis(ConfigurationStore.getInstance().userDetails.lastLocationDateTime), lastCommunicationTime)
    }

    /**
     * Null when the context is gone or the facade has no policy data; the two getters below follow
     * the same rule.
     */
    val policyName: String?
        get() {
            val context = contextRef.get() ?: return null
            val policyData = LocationFacade[context].policyData
            return policyData?.policyName
        }

    val policyColorCode: String?
        get() {
            val context = contextRef.get() ?: return null
            val policyData = LocationFacade[context].policyData
            return policyData?.policyColorCode
        }

    val gpsRetentionDays: String?
        get() {
            val context = contextRef.get() ?: return null
            val policyData = LocationFacade[context].policyData
            // The retention count is turned into a string for display.
            return policyData?.locationRetentionDays?.toString()
        }

    /**
     * Reports false when the context has been cleared.
     */
    fun networkIsHealthy(): Boolean = contextRef.get()?.let { NetworkConnectivityManager.getOrCreate(it).hasAvailableTransport() } ?: false

    /**
     * Only an OFFLINE target can be refused, and only while in an incident without the go-offline
     * permission. For example, EN_ROUTE without permission refuses OFFLINE but allows ON_CALL.
     */
    fun canNavigateToDutyTab(toDutyState: DutyType): Boolean {
        return PermissionProfileResolver.isAllowedToGoOfflineWhenInIncidents()
                || toDutyState != DutyType.OFFLINE || !isInIncidents()
    }

    val locationReportType: LocationReportType?
        get() {
            val state = SystemState.preparednessLevel
            val context = contextRef.get() ?: return LocationReportType.NONE
            val f = LocationFacade[context]
            val isPassiveInstance = PermissionProfileResolver().isPassive
            // Reporting is treated as possible when location is healthy or any best location is
            // known.
            val manualReporting = f.isLocationHealthy() || (f.bestLocation() != null)
            // Without a usable location, passive instances report STATIC and the ONLINE level
            // reports NONE if any location permission is missing; every other case falls through
            // to the level-based mapping below.
            if (!manualReporting) {
                if (isPassiveInstance) return LocationReportType.STATIC
                if (state == SystemState.PreparednessLevel.ONLINE && !checkLocation(context)) {
                    return LocationReportType.NONE
                }
            }

            return when {
                // A passive instance reports STATIC whatever the level; a level outside the three
                // checked gives null.
                isPassiveInstance || (state == SystemState.PreparednessLevel.STATIC) -> {
                    LocationReportType.STATIC
                }
                (state == SystemState.PreparednessLevel.ONLINE) -> {
                    LocationReportType.ACTIVE
                }
                (state == SystemState.PreparednessLevel.OFFLINE) -> {
                    LocationReportType.NONE
                }
                else -> null
            }
        }

    /**
     * A null type leaves the preparedness level unchanged.
     */
    fun setLocationReportType(locationReportType: LocationReportType?) {
        when (locationReportType) {
            LocationReportType.STATIC -> SystemState.getInstance().setPreparednessLevel(SystemState.PreparednessLevel.STATIC)
            LocationReportType.ACTIVE -> SystemState.getInstance().setPreparednessLevel(SystemState.PreparednessLevel.ONLINE)
            LocationReportType.NONE -> SystemState.getInstance().setPreparednessLevel(SystemState.PreparednessLevel.OFFLINE)
            null -> {}
        }
    }

    private fun checkLocation(context: Context) = LocationFacade.checkAllLocationPermissions(context)

    /**
     * Reading fills the cache from the current preparedness level on first use; writing only
     * stores the value and does not change SystemState.
     */
    var currentDutyState: DutyType?
        get() {
            if (dutyState == null) dutyState = resolveDutyType()
            return dutyState
        }
        set(type) {
            dutyState = type
        }

    /**
     * Applies the given duty state.
     *
     * @param dutyType
     * the selected state.
     * @return false if setting the duty type is not allowed.
     */
    fun setCurrentDutyState(dutyType: DutyType, fromUser: Boolean): Boolean {
        // A refused change returns before the mute flag is touched.
        if (!canNavigateToDutyTab(dutyType)) {
            return false
        }
        // A change made by the user mutes the sound of the next return-to-online notification.
        muteReturnToOnlineNotification = fromUser
        // The getter may first resolve the cache from SystemState. When the state is unchanged,
        // nothing is applied but the result is still true and the mute flag is still updated.
        if (currentDutyState != dutyType) {
            dutyState = dutyType
            // Choosing any on-duty mode cancels a scheduled return-to-online alarm.
            if (dutyType != DutyType.OFFLINE) {
                returnFromOfflineTime = -1
            }
            // ON_DUTY and ON_CALL both map to ONLINE, and a later state callback re-derives the
            // cache through resolveDutyType, which gives ON_CALL for ONLINE.
            val level = when (dutyType) {
                DutyType.ON_DUTY,
                DutyType.ON_CALL -> SystemState.PreparednessLevel.ONLINE
                else -> SystemState.PreparednessLevel.OFFLINE
            }
            SystemState.getInstance().setPreparednessLevel(level)
        }
        return true

    }

    /**
     * Refused under the same incident rule that guards going OFFLINE. A null argument falls back
     * to the best known location, which may itself be null and is passed on as is; the level
     * becomes STATIC with that location.
     */
    fun setFixedLocation(specifiedLocation: Location?): Boolean {
        val context = contextRef.get() ?: return false
        if (!PermissionProfileResolver.isAllowedToGoOfflineWhenInIncidents()
                && isInIncidents()) {
            return false
        }
        // Clearing the cached address makes the next resolveLastLocation look up the new fixed
        // place.
        resetResolvedLocation()
        var location = specifiedLocation
        val f = LocationFacade[context]
        if (location == null) {
            location = f.bestLocation()
        }
        f.setFixedLocation(location)
        SystemState.getInstance().setPreparednessLevel(SystemState.PreparednessLevel.STATIC, location)
        return true
    }

    /**
     * Null when the context is gone or no fixed location is set.
     */
    fun getFixedLocation(): Location? = contextRef.get()?.let { LocationFacade[it].fixedLocation }

    private fun resetResolvedLocation() {
        lastResolvedLocation = null
    }

    /**
     * The return time is cleared and its alarm cancelled even when the context is gone. The facade
     * then forces an immediate send of the best location with the fixed location removed.
     */
    fun clearFixedLocation(byUser: Boolean) {
        resetResolvedLocation()
        returnFromFixedTime = -1
        val context = contextRef.get() ?: return
        LocationFacade[context]
                .setForceCurrentLocation(true)
                .setIgnorePolicy(true)
                .setSendMinorChanges(true)
                .setFixedLocation(null).sendBestLocation()
        // Only a user-initiated clear switches reporting to ACTIVE; onReturnToOnline passes false
        // because the level is already ONLINE there.
        if (byUser) {
            setLocationReportType(LocationReportType.ACTIVE)
        }
    }

    fun getStaticLocations(): ArrayList<Address> {
        val userDetails = ConfigurationStore.getInstance().userDetails
        val addresses = arrayListOf<Address>()
        for (description in userDetails.mobileUsersAddresses) {
            val address = Address(Locale.getDefault())
            address.setAddressLine(0, description.addressTitle)
            address.setAddressLine(1, description.street)
            address.latitude = description.latitude
            address.longitude = description.longitude
            addresses.add(address)
            // Also seeds the shared cache with a non-real location at the same coordinates, so a
            // later resolveLocation within 20 m returns the configured address without geocoding.
            // Provider names count from 1 by list size, and cacheAddress skips entries already
            // covered, so repeated calls add no duplicates.
            val location = NFProvidedLocation("StaticLocation_${addresses.size}").setReal(false)
            location.latitude = description.latitude
            location.longitude = description.longitude
            location.accuracy = 1f
            location.time = Clock.now()
            cacheAddress(location, address)
        }

        return addresses
    }

    // this is about how far can we be from the static location
    // in order to assume we are for sure there and then we need
    // not resolve the location
    @Synchronized
    private fun findAddressInCache(location: Location): Address? {
        var addr: Address? = null
        for (pair in addrCache)
            if (abs(pair.first.distanceTo(location)) < THRESHOLD_OF_STATIC_LOCATION_CACHE_AFFILIATION) addr = pair.second
        return addr
    }

    @Synchronized
    private fun cacheAddress(location: Location, addr: Address) {
        // An entry is added only when no cached location lies within 20 m. The queue is then
        // trimmed from its head, so adding a 21st entry drops the oldest.
        if (findAddressInCache(location) == null) {
            addrCache.add(Pair(location, addr))
            while (addrCache.size > 20) addrCache.poll()// CONCURRENT QUEUE - no sync needed
        }
    }

    /**
     * Returns a cached address at once. Otherwise, if no lookup is running, it returns a
     * placeholder Address holding only the coordinates and starts a background Geocoder lookup for
     * one result. If a lookup is already running, it returns null and this callback is never
     * invoked.
     */
    @Synchronized
    fun resolveLocation(location: Location, callback: (Address) -> Unit): Address? {
        var addr: Address? = findAddressInCache(location)
        if (addr == null && resolvingLocation.compareAndSet(false, true)) {
            addr = Address(Locale.getDefault())
            addr.longitude = location.longitude
            addr.latitude = location.latitude
            val addressNonNull = addr
            JobManager.submit {
                try {
                    val context = contextRef.get()
                    val addresses: List<Address>? = context?.let {
                        Geocoder(it, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)
                    }

                    // A found address is cached and delivered; an empty or null result, including
                    // a cleared context, delivers the placeholder. On IOException the callback is
                    // not invoked at all.
                    if (addresses != null && addresses.isNotEmpty()) {
                        val resolvedAddress = addresses[0]
                        cacheAddress(location, resolvedAddress)
                        callback(resolvedAddress)
                    } else {
                        callback(addressNonNull)
                    }
                }
                catch (e: IOException) {
                    e.printStackTrace()
                }
                finally {
                    // Released in finally so a failed lookup cannot block later lookups.
                    resolvingLocation.set(false)
                }
            }
        }
        return addr

    }

    /**
     * Returns the cached address unless none is cached or forceRequest is set.
     */
    fun resolveLastLocation(forceRequest: Boolean): Address? {
        val context = contextRef.get() ?: return null
        if ((lastResolvedLocation == null) || forceRequest) {
            var location: Location?
            val f = LocationFacade[context]
            // In an incident the current position is forced and a fixed location is ignored;
            // otherwise a fixed location takes precedence over the best fix.
            location = if (isInIncidents()) {
                f.setForceCurrentLocation(true).bestLocation()
            }
            else {
                f.fixedLocation ?: f.bestLocation()
            }
            // With no fix at all, falls back to the coordinates stored in user details, provided
            // they pass locationIsValid.
            if (location == null) {
                val userLoc = locationFromUserDetails
                val address = Address(Locale.getDefault())
                address.longitude = userLoc.longitude
                address.latitude = userLoc.latitude
                if (address.addressIsValid()) {
                    location = Location("UserDetails")
                    location.longitude = address.longitude
                    location.latitude = address.latitude
                    location.time = Clock.now()
                }
            }

            // The synchronous result (a cache hit, the placeholder, or null when a lookup is
            // already running) is stored now; the callback later replaces it and publishes again.
            // Listeners may therefore first get a placeholder and then the resolved address.
            if (location != null) lastResolvedLocation = resolveLocation(location) {
                lastResolvedLocation = it
                publishAddress(it)
            }
            // Publishes whatever is known now, including an older cached address when no location
            // was found.
            if (lastResolvedLocation != null) {
                publishAddress(lastResolvedLocation!!)
            }
        }
        return lastResolvedLocation
    }

    /**
     * Posts to the main thread so every OnResolvedLocationAvailable callback runs there.
     */
    private fun publishAddress(address: Address) = JobManager.postMain { resolvedLocationRegistrar.call(address) }

    val locationFromUserDetails: Location
        get() {
            val userDetails = ConfigurationStore.getInstance().userDetails
            val result = Location("UserDetails")
            result.longitude = userDetails.locationLongitude
            result.latitude = userDetails.locationLatitude
            // The time comes from the ISO last-location timestamp in user details.
            result.time = IsoDateUtils.parseIsoMillis(userDetails.lastLocationDateTime)
            return result
        }

    private fun isInIncidents() = statesThatMeanInIncident.contains(SystemState.getWorkStatus())

    /**
     * @return Mobility id from the configuration store.
     */
    val currentMobilityId: Long
        get() {
            val userDetails = ConfigurationStore.getInstance().userDetails
            return userDetails.mobilityId
        }

    /**
     * Wraps one mobility code table item; mobilityId converts its codeId to Long.
     */
    inner class MobilityDescriptor(internal var item: CodeTableData.Item) {

        val mobilityId: Long
            get() = item.codeId.toLong()

        val description: String
            get() = item.description

        val iconUrl: String
            get() = item.iconUrl
    }

    /**
     * Composes and sends the request for updating the mobility info.
     *
     * @param mobilityDescriptor
     * the new mobility state.
     * @return the result of the update request.
     * @throws CaughtException
     * changing the mobility is not allowed.
     */
    fun updateMobility(mobilityDescriptor: MobilityDescriptor): HttpRetcode {

        // A missing permission throws, while a cleared context yields an error retcode instead.
        if (!PermissionProfileResolver().isAllowedToChangeMobility()) throw CaughtException("Mobility is not supported")

        val context = contextRef.get()
        if (context == null) return HttpRetcode(CaughtException("No Context"))
        val mobilityId = mobilityDescriptor.item.codeId

        val httpClient = HttpTransceiver()
        val url = UriComposer.upsertUserUrl()
        val userId = ConfigurationStore.getInstance().userId
        // The body nests a User object holding UserId and MobilityId, and also carries UserId and
        // UpdatePolicy 1 at the top level.
        val body = JsonObjectBuilder().putBuilder("User", JsonObjectBuilder().putNumber("UserId", userId).putNumber("MobilityId", mobilityId)).putNumber("UserId", userId).putNumber("UpdatePolicy", 1).toString()
        val answer = httpClient.post(url, body)
        // On success the returned MobileUser replaces the stored user details, and an invalid
        // parse throws AssertionError. A failed answer is returned with the configuration left
        // untouched.
        if (answer.isSuccess) {
            val userDetails = UserDetails().fromJson(answer.dataAsJson.getJSONObject("MobileUser"))
            if (!userDetails.isValid()) throw AssertionError("MusScreenModel - parsing the UpsertUser fails")
            ConfigurationStore.getInstance().setUserDetails(context, userDetails, true)
        }

        return answer
    }

    fun getMobilityDescriptors(): List<MobilityDescriptor> {
        dataLock.writeLock().lock()
        // Any exception while reading the code table yields an empty list.
        val ret = try {
            val ctd = ConfigurationStore.getInstance().mobilityCtd
            val items = ctd.getAll().map { item -> MobilityDescriptor(item) }
            items
        } catch (e: Exception) {
            emptyList<MobilityDescriptor>()
        }
        dataLock.writeLock().unlock()
        return ret
    }

    fun getGpsUpdateFrequency(): Double {
        // Gives 0.0 without a context. Without policy data it gives Double.MIN_VALUE, the smallest
        // positive double, not a negative value.
        val context = contextRef.get() ?: return 0.0
        val policyData = LocationFacade[context].policyData
        return policyData?.rateSec ?: Double.MIN_VALUE
    }

    /**
     * The Bluetooth getters below return null when the context is gone or no policy exists.
     */
    fun getBluetoothDurationInMinutes(): Int? {
        val context = contextRef.get() ?: return null
        val policyData = LocationFacade[context].policyData
        return policyData?.bluetoothDurationInMinutes
    }

    fun getBluetoothDistanceMeters(): Float? {
        val context = contextRef.get() ?: return null
        val policyData = LocationFacade[context].policyData
        return policyData?.bluetoothDistanceMeters
    }

    fun getBluetoothDetentionDays(): Int? {
        val context = contextRef.get() ?: return null
        val policyData = LocationFacade[context].policyData
        return policyData?.bluetoothDetentionDays
    }

    /**
     * The has-policy checks report false when the context or the policy data is missing.
     */
    fun getHasPolicy(): Boolean {
        val context = contextRef.get() ?: return false
        val policyData = LocationFacade[context].policyData
        return policyData?.hasPolicy() ?: false
    }

    fun getHasBTSpecific(): Boolean {
        val context = contextRef.get() ?: return false
        val policyData = LocationFacade[context].policyData
        return policyData?.hasBTSpecific() ?: false
    }

    fun getGpsAccuracy(): LocationPolicyData.AccuracyType {
        val context = contextRef.get() ?: return LocationPolicyData.AccuracyType.NONE
        val policyData = LocationFacade[context].policyData
        // Accuracy is NONE whenever the level is OFFLINE, as well as when the context or the
        // policy is missing.
        return when {
            (SystemState.preparednessLevel == SystemState.PreparednessLevel.OFFLINE) -> LocationPolicyData.AccuracyType.NONE
            (policyData == null) -> LocationPolicyData.AccuracyType.NONE
            else -> policyData.accuracyType
        }
    }

    /**
     * Time at which the fixed location is dropped again, -1 when none is scheduled.
     */
    var returnFromFixedTime: Long
        get() = Prefs.read(contextRef.get(), RETURN_TO_ACTIVE_LOCATION_TIME, -1L)
        set(targetTime) {
            // The getter reads Prefs and gives -1 when nothing is stored. The setter arms or
            // cancels the alarm with reason SET_TO_ACTIVE_LOCATION, so assigning a past time
            // clears it.
            scheduleReturnFromSomething(targetTime, StringHasher.shiftHash("FM"),
                    RETURN_TO_ACTIVE_LOCATION_TIME, SET_TO_ACTIVE_LOCATION)
        }

    /**
     * Time at which the user returns to online, -1 when none is scheduled.
     */
    var returnFromOfflineTime: Long
        get() = Prefs.read(contextRef.get(), RETURN_TO_ONLINE_TIME, -1L)
        set(targetTime) {
            // Same scheme as returnFromFixedTime, with its own pref key, request code and reason
            // SET_TO_ONLINE.
            scheduleReturnFromSomething(targetTime, StringHasher.shiftHash("OL"),
                    RETURN_TO_ONLINE_TIME, SET_TO_ONLINE)
        }

    /**
     * Without a context or AlarmManager, nothing is stored and no event is sent.
     */
    private fun scheduleReturnFromSomething(whatTime: Long, requestId: Int, savedReturnTimeKey: String, reason: String) {
        val context = contextRef.get()
        val alarmManager = context?.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
                ?: return
        // Cancel and schedule both use a PendingIntent with the same request code and action, so
        // the alarm of this kind is always cancelled before a new one is set.
        val pendingIntent = pendingIntentForWakeupAction(whatTime, requestId, reason)
        // A future time is armed and persisted; a time that is now, past or -1 only cancels and
        // removes the pref. For example, now plus 60000 arms a minute ahead. Both paths dispatch
        // SCHEDULED_RETURN_FROM_SOMETHING with success.
        if (whatTime > Clock.now()) {

            alarmManager.cancel(pendingIntent)
            scheduleAlarm(this.context, pendingIntent, whatTime)
            Prefs.write(contextRef.get(), savedReturnTimeKey, whatTime)
            eventRegistrar.call(Event.SCHEDULED_RETURN_FROM_SOMETHING, true)

        } else {
            alarmManager.cancel(pendingIntent)
            Prefs.clean(contextRef.get(), savedReturnTimeKey)
            eventRegistrar.call(Event.SCHEDULED_RETURN_FROM_SOMETHING, true)
        }
    }

    /**
     * Runs when the level becomes ONLINE.
     */
    private fun onReturnToOnline() {
        // Both flags are read before clearing, since clearing changes them. Any positive stored
        // time counts, whether or not it has passed.
        val isTimeToReturnFromOffline = returnFromOfflineTime > 0
        val isTimeToReturnToActiveLocation = getFixedLocation() != null

        if (isTimeToReturnToActiveLocation) clearFixedLocation(byUser = false)

        if (isTimeToReturnFromOffline) returnFromOfflineTime = -1L

        // Notifications are raised on the main thread; the online notification plays sound unless
        // the last duty change came from the user, and the mute flag is then reset.
        JobManager.runMain {
            if (isTimeToReturnToActiveLocation) notificationsWrapper.notifyBackToActiveLocation()
            if (isTimeToReturnFromOffline) {
                notificationsWrapper.notifyBackToOnline(!muteReturnToOnlineNotification)
                muteReturnToOnlineNotification = false
            }
        }
    }

    /**
     * Builds a ShellService wake-up intent carrying the deadline, the reason and the
     * MusWakingHandle class name. PendingIntent matching ignores extras, so the request code is
     * what separates the two alarm kinds, and FLAG_UPDATE_CURRENT replaces the extras of a
     * matching intent.
     */
    private fun pendingIntentForWakeupAction(whenMillis: Long, uniqueIdInt: Int, reasonId: String): PendingIntent {
        val intent = ShellService.createIntent(context)
                .setAction(ShellService.wakeUpAction)
                .putExtra(WAKE_UP_DEADLINE_EXTRA, whenMillis)
                .putExtra(REASON_ID_EXTRA, reasonId)
                .putExtra("WakeyClassExtra", MusWakingHandle::class.java.name)
        return PendingIntent.getService(contextRef.get(), uniqueIdInt, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    }

    /**
     * On the UI coroutine, drops the earlier LOCATION request entry and, when the location
     * services check passes, forces an immediate best-location send with the same three facade
     * flags that clearFixedLocation sets.
     */
    fun fixLocationSending(context: Activity) {
        launchUI {
            PermissionManager.instance.removeRequested(listOf(PermissionManager.Permission.LOCATION))
            if (PermissionManager.checkLocationServices(context, true)) {
                LocationFacade[context].setSendMinorChanges(true)
                        .setIgnorePolicy(true)
                        .setForceCurrentLocation(true).sendBestLocation()
            }
        }
    }

    companion object {
        /**
         * Public reason values carried under REASON_ID_EXTRA in the wake-up intent.
         */
        const val SET_TO_ACTIVE_LOCATION = "SetToActiveLocation"
        const val SET_TO_ONLINE = "SetToOnline"
        const val REASON_ID_EXTRA = "ReasonId"

        private const val LOG_TAG = "MusScreensModel"
        private const val RETURN_TO_ACTIVE_LOCATION_TIME = "MusReturnToActiveLocationTime"
        private const val RETURN_TO_ONLINE_TIME = "MusReturnToOnlineTime"
        private const val WAKE_UP_DEADLINE_EXTRA = "WakeUpDeadlineExtra"
        /**
         * Distance in metres within which a cached location counts as the same place.
         */
        private const val THRESHOLD_OF_STATIC_LOCATION_CACHE_AFFILIATION = 20 // in meters
        /**
         * Shared by all instances and kept across shutdown; cacheAddress caps it at 20 entries.
         */
        private val addrCache = ConcurrentLinkedQueue<Pair<Location, Address>>() // CONCURRENT QUEUE - no sync also needed

        private const val systemStateRegistrarKey = "SystemStateRegistrar"

        fun canViewDutyMode(): Boolean {
            val pr = PermissionProfileResolver()
            // Visible with either the responder role or the offline permission.
            return pr.isResponderRoleEnabled || pr.isOfflinePermission()
        }

        private fun Address.addressIsValid(): Boolean =
                hasLatitude() && hasLongitude() && locationIsValid(latitude, longitude)

        /**
         * Accepts both coordinates within -360 to 360 inclusive; for example 0.0 and 0.0 pass and
         * 400.0 fails.
         */
        fun locationIsValid(latitude: Double, longitude: Double) =
                ((-360.0 <= latitude) && (latitude <= 360.0))
                        && ((-360.0 <= longitude) && (longitude <= 360.0))

        /**
         * Maps the preparedness level defined in SystemState to a duty type.
         */
        private fun resolveDutyType(): DutyType = when (SystemState.preparednessLevel) {
            // STATIC and ONLINE both give ON_CALL, so ON_DUTY is never derived from the level and
            // appears only when setCurrentDutyState stores it.
            SystemState.PreparednessLevel.STATIC,
            SystemState.PreparednessLevel.ONLINE -> DutyType.ON_CALL
            SystemState.PreparednessLevel.OFFLINE -> DutyType.OFFLINE
        }

        /**
         * Held statically; it keeps only the application context, which getInstance passes in.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: MusScreensModel? = null

        /**
         * Builds the single instance on first call; later calls ignore their argument until
         * shutdown clears it.
         */
        @Synchronized
        fun getInstance(context: Context): MusScreensModel = instance
                ?: MusScreensModel(context.applicationContext).also { instance = it }

        @Synchronized
        fun shutdown() {
            val self = instance ?: return
            // Stops the worker pool before removing the listeners.
            self.cor.shutdown()
            self.contextRef.get()?.let { NetworkConnectivityManager.getOrCreate(it).removeListener(self.networkConnectivityListener) }
            LocationFacade.unregisterForLocationUpdates(self.locationUpdateListener)
            (CallbackRegistry.instance.register(systemStateRegistrarKey, SystemStateRegistrar::class.java) as SystemStateRegistrar)
                    .unregister("StateChangeEvent", self.systemStateListener)
            // Only the return-to-online alarm is cancelled here; returnFromFixedTime stays stored.
            self.returnFromOfflineTime = -1
            self.eventRegistrar.clear()
            // Dropping the instance makes the next getInstance build a fresh one, which
            // re-registers its listeners and re-arms stored alarms.
            instance = null
        }

        /**
         * Shared stopwatch for boot timing; bootLog forwards each event name to it.
         */
        private val musBootChronograph = VerboseStopwatch("MUS", "MusBoot")
        fun bootLog(event: String) = musBootChronograph.log(event)

        fun addressToString(address: Address?): String {
            // A null address gives an empty string.
            return if (address == null) "" else {
                // All address lines are joined with ", ". With no lines it falls back to longitude
                // then latitude, so latitude 10.5 and longitude 20.25 give "20.25;10.5"; invalid
                // coordinates give an empty string.
                if (address.maxAddressLineIndex >= 0)
                    (0..address.maxAddressLineIndex).joinToString(", ") { index ->
                        address.getAddressLine(index)
                    }
                else {
                    val lat = address.latitude
                    val long = address.longitude
                    if (locationIsValid(lat, long)) "$long;$lat"
                    else ""
                }
            }
        }
    }
}
