/*
 * Decides how device location is sampled and reported from the current work status and the
 * configured location policy, then posts the fixes that qualify. System-state, configuration,
 * network and permission callbacks all lead to setStateFromSystemState. It picks a setting type;
 * configure then builds the policy item, applying registered overrides, and applyPolicyToGps
 * subscribes the location driver and arms or cancels the watchdog. Fixes go from reportLocation to
 * filterAndSendLocations on a single-thread scope, and actuallySendLocation posts them one at a
 * time or, when a backlog exists, in bulk from a bounded queue. A watchdog made of an alarm, a
 * timer task and a backup worker fires when fixes stop, and an optional BLE helper ships beacon
 * readouts at its own rate.
 */
package com.belrorix.android.apis.model.location

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.work.Operation
import app.location3.ContextualFlag
import time.Clock
import clock.TimeParts
import com.belrorix.android.apis.features.common.scheduleAlarm
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.features.proximity.intersections.Intersections
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.LocationPolicyData
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.location.bit.PMBit
import com.belrorix.android.apis.model.location.locationdrivers.LocationDriver
import com.belrorix.android.apis.model.location.locationdrivers.LocationTransmitter
import com.belrorix.android.apis.model.location.locationdrivers.beacons.BLEData
import com.belrorix.android.apis.model.location.locationdrivers.beacons.BeaconsDriver
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.model.systemstate.SystemStateCallback
import com.belrorix.android.apis.model.systemstate.SystemStateRegistrar
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.callbacks.RunnableCallbacks
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.jobschedwrapper.ExecutionWindow
import com.belrorix.android.apis.utils.jobschedwrapper.LocationPendingIntentWorker
import com.belrorix.android.apis.utils.threading.JobManager
import geo.ageMillis
import geo.isSameLocation
import geo.setRealTimeStamp
import app.math.StringHasher
import jobs.JobSpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.location.LocationPermissions
import app.coroutines.ManagedScope
import sensor2.PressureMonitor
import timers.WatchdogTimer
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.EnumMap
import java.util.Locale
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max

class LocationPolicyManager constructor(context: Context) : KoinComponent {

    /**
     * Source of the latest full policy. configure copies it into the current item, and
     * policyChangedListener keeps that copy current.
     */
    private val policyRepo: PolicyRepo by inject()

    /**
     * Last backup worker enqueued by scheduleWatchdog. When it is non-null, the worker is
     * cancelled before a new one is enqueued; cancelWatchdog(context) resets it to null.
     */
    private var operation: Operation? = null

    private val appStateRepo: ContextualFlag by inject()

    /**
     * Registered with policyRepo in configure and unregistered in BLE.shutdown. It only replaces
     * fullPolicy on whatever item is current, and does nothing while policy is null.
     */
    private val policyChangedListener = Runnable {
        policy?.fullPolicy = policyRepo.last()
    }

    /**
     * Displacement per accuracy type, passed to requestLocationUpdates. It is filled by the first
     * init block; applyPolicyToGps falls back to 10 for a type missing from the map.
     */
    private val displacementThresholdEnumMap: EnumMap<LocationPolicyData.AccuracyType, Int> =
        EnumMap<LocationPolicyData.AccuracyType, Int>(LocationPolicyData.AccuracyType::class.java)
    /**
     * Most recent fix chosen from the driver or from reports. getBestLocation uses its age to skip
     * a new request, and filterAndSendLocations overwrites it with each incoming fix after
     * diversionCheck.
     */
    private var lastLocationReadout: Location? = null

    /**
     * Pinned location that replaces real fixes while isFixedLocation holds. The init block reloads
     * it from Prefs, and setFixedLocation persists it. Every assignment is also recorded through
     * PMBit.
     */
    @get:Synchronized
    var fixedLocation: FixedLocation? = null
        private set(value) {
            field = value
            PMBit.getInstance().recordState(value)
        }

    private val onNetworkConnectivityListener = NetworkListener()

    /**
     * Only a reconnect matters here. It flushes the backlog on the managed scope unless shutdown
     * has already cleared usable. A network-down event is ignored.
     */
    inner class NetworkListener : NetworkConnectivityManager.NetworkListener {
        override fun networkDown() {
        }

        override fun networkUp() {
            if (!usable.get()) return
            coroutine.launch { sendQueuedLocations() }
        }
    }

    private val onLocationPolicyChangedListener = OnLocationPolicyChangedListener()

    /**
     * Fired for "GpsPolicyConfigsChanged" events, so new configuration values are applied by
     * re-deriving the whole state.
     */
    private inner class OnLocationPolicyChangedListener : Runnable {
        override fun run() {
            setStateFromSystemState()
        }
    }

    private val systemStateListener = OnSystemStateChange()

    private inner class OnSystemStateChange : SystemStateCallback {
        override fun onStateChanged(
            source: Any, eventName: String,
            workStatus: SystemState.WorkStatus,
            preparednessLevel: SystemState.PreparednessLevel
        ) {
            // The reference check skips events whose source is this manager, so it does not re-run
            // the state derivation for its own announcements.
            if (source !== this@LocationPolicyManager) {
                setStateFromSystemState()
            }
        }
    }

    /**
     * Only the application context is held, and only weakly. Every use reads it through the getter
     * below and returns early when it has been collected.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context.applicationContext)
    private val context: Context?
        get() = contextRef.get()
    /**
     * Fixes that failed to post. queueLocation caps the queue at MAX_QUEUED_LOCATIONS by dropping
     * the oldest, and sendQueuedLocations empties it only after a successful bulk post.
     */
    private val locationQueue = ConcurrentLinkedQueue<Location>()
    /**
     * Fixes with an earlier time count as stale. setTimeStampThreshold only ever raises it, and
     * always stores 60,000 below the value it is given.
     */
    private var timeStampThreshold: Long? = 0L
    /**
     * Single-thread pool, so reports, beacon results and queue flushes run one after another in
     * launch order.
     */
    private val coroutine: ManagedScope = ManagedScope(ManagedScope.newSinglePool("LocationContext"))
    private val job = SupervisorJob()
    /**
     * IO scope used only by sendBestLocation. shutdown cancels it through job.
     */
    private val coroutineScope = CoroutineScope(job + Dispatchers.IO)
    val statistics: LocationStatistics = LocationStatistics()
    /**
     * Starts as the silent policy, so nothing is sent before the first successful configure.
     */
    private var policy: LocationPolicyData.Item? = LocationPolicyData.silentPolicy
    /**
     * Released once by the driver's whenReady callback. Until then applyPolicyToGps returns
     * without subscribing.
     */
    private val driverLatch: CountDownLatch = CountDownLatch(1)
    private val locationRegistrar: LocationRegistrar = LocationRegistrar()
    /**
     * Time of the last single-readout request, used by requestSingleLocationReadout to throttle
     * requests.
     */
    private var lastSingleLocationRequest: Long = 0
    private val overrideRepository = OverrideRepository()

    /**
     * Number of httpSend calls in progress.
     */
    private val sendingBusy = AtomicInteger()

    /**
     * Incremented by every schedule and cancel. A timer task fires only while the id it captured
     * is still the current one.
     */
    internal val watchdogRequestId = AtomicInteger(0)

    private val watchdogTimer: WatchdogTimer by lazy { WatchdogTimer(GPS_WATCHDOG_TIMER_NAME) }
    private val pendingWDJob by lazy { AtomicReference<TimerTask?>() }
    /**
     * Absolute time the watchdog alarm is set for, or -1 after cancellation.
     */
    private var scheduleVoidTime: Long = -1

    /**
     * Set to false exactly once, by shutdown. reportLocation, applyLastFixedLocation and the
     * network listener check it before doing any work.
     */
    private val usable = AtomicBoolean(true)
    private val orgConfigListener = OrgConfigListener()

    inner class OrgConfigListener : Runnable {
        // Reading beaconsHandler here may construct the BLE helper when the conditions allow it.
        // When beacon locations are enabled, scanning restarts at HIGH; otherwise it stops.
        override fun run() {
            val context = context ?: return
            if (PermissionProfileResolver.beaconLocationsEnabled()) {
                beaconsHandler?.resetBeaconsIfScanning(context, BeaconsDriver.ScanRate.HIGH)
            } else {
                beaconsHandler?.stopScan()
            }
        }
    }

    private val permissionListener: PermissionListener = PermissionListener()

    /**
     * A denial stops beacon scanning. A grant starts it only if the current policy allows sending.
     */
    private inner class PermissionListener : PermissionManager.PermissionCallback {
        override fun denied(permission: PermissionManager.Permission) {
            beaconsHandler?.stopScan()
        }

        override fun granted(permission: PermissionManager.Permission) {
            if (allowedToSendLocation(false)) {
                context?.let { beaconsHandler?.startScan(it) }
            }
        }
    }

    /**
     * Seconds between shipped beacon readouts. configure sets it from the BEACONS_RATE policy with
     * a floor of 5, and it also scales the BLE watchdog and freshness limits.
     */
    private var beaconsRate: Int = 20
    /**
     * Wraps BeaconsDriver. Constructing an instance starts the driver right away with the outer
     * context, which may already be null.
     */
    inner class BLE {
        var barometer: PressureMonitor? = null
        var lastJob: Job? = null
        var lastShipped: Long = 0
        val driver = BeaconsDriver(::onBeaconResult, appStateRepo.context).start(context)
        private val watchdog = WatchDogWrapper("BLE_Watchdog")
        /**
         * Time of the latest beacon sample, or -1 before any has arrived.
         */
        private var lastSampleTs: Long = -1

        fun onBeaconResult(bleData: BLEData) {
            lastSampleTs = Clock.now()
            // Throttle: a readout ships only when more than beaconsRate seconds have passed since
            // the last shipment. With a rate of 20, at most one goes out per 20,000 ms.
            if (Clock.elapsedSince(lastShipped) > beaconsRate * 1000L) {
                lastShipped = Clock.now()
                val location: Location = Location("BLE")
                getBestLocation(false, 0L, true)?.let { best ->
                    location.setLongitude(best.getLongitude())
                    location.setLatitude(best.getLatitude())
                }
                // Cancels any beacon post still running, so at most one is in flight; the newer
                // readout wins.
                lastJob?.cancel()

                lastJob = locationTransmitter?.transmitBleAsync(
                    bleData,
                    barometer?.lastReading) { posted ->
                    statistics.markBeaconsSent(posted)
                }
                watchdog.clear()
                // Rearms the restart watchdog for 1.5 times the rate, using integer seconds: 30 s
                // for a rate of 20, 7 s for a rate of 5. If no further shipment clears it in time,
                // scanning restarts at HIGH.
                watchdog.set(beaconsRate * 3 / 2) {
                    context?.let { resetBeaconsIfScanning(it, BeaconsDriver.ScanRate.HIGH) }
                }
            }
        }

        fun startScan(context: Context): Boolean {
            // Beacons are dropped after twice the rate. The first watchdog waits the same time but
            // at least 60 s: a rate of 20 gives 60 s, and a rate of 45 gives 90 s.
            this.driver.configuration = BeaconsDriver.Configuration(removeBeaconAfterSec = 2 * beaconsRate)
            watchdog.set((2 * beaconsRate).coerceAtLeast(60)) {
                resetBeaconsIfScanning(
                    context,
                    BeaconsDriver.ScanRate.HIGH
                )
            }
            val result = driver.startScan(context, byUser = true)
            // The barometer is registered on every start and unregistered in stopScan. Its last
            // reading goes out with each beacon post.
            this.barometer = PressureMonitor.obtain(context).apply { register() }
            return result
        }

        // Scanning only counts while the last beacon sample is recent enough.
        fun stillGettingReadouts(): Boolean {
            // Samples count as current while younger than 2.5 times the rate, capped at 300. A
            // rate of 20 gives 50; a rate of 200 would give 500, which is capped to 300.
            if (!this.driver.isScanning) return false
            return Clock.ageOf(lastSampleTs) < (250 * beaconsRate / 100).coerceAtMost(300)
        }

        fun stopScan() {
            // The watchdog is cleared first, so it cannot restart a scan that is being stopped.
            watchdog.clear()
            this.barometer?.unregister()
            this.driver.stopScan(true)
        }

        fun lowerScanRate(): BeaconsDriver.ScanRate {
            // Steps the rate down one level. NONE returns at once without a restart; every other
            // level schedules a restart at the lower rate and returns that rate before the restart
            // has happened.
            val targetRate = when (driver.scanRate) {
                BeaconsDriver.ScanRate.NONE -> return BeaconsDriver.ScanRate.NONE
                BeaconsDriver.ScanRate.LOW -> BeaconsDriver.ScanRate.NONE
                BeaconsDriver.ScanRate.BALANCED -> BeaconsDriver.ScanRate.LOW
                BeaconsDriver.ScanRate.HIGH -> BeaconsDriver.ScanRate.BALANCED
            }
            val ctx = context
            if (ctx != null) {
                // The restart is posted to the UI dispatcher, and resetBeaconsIfScanning then hops
                // to the managed scope itself.
                launchUI {
                    resetBeaconsIfScanning(ctx, targetRate)
                }
            }
            return targetRate
        }

        fun onResults(intent: Intent) = driver.onResults(intent)

        /**
         * Besides releasing the driver, this destroys the watchdog timer and unregisters the outer
         * policy-change listener.
         */
        fun shutdown() {
            watchdog.clear()
            watchdog.destroy()
            policyRepo.unregisterChange(policyChangedListener)
            this.driver.shutdown(context)
        }

        fun resetBeaconsIfScanning(context: Context, withRate: BeaconsDriver.ScanRate) {
            // A no-op unless a scan is running. The stop-then-start runs on the managed scope, so
            // it is ordered with beacon results.
            coroutine.launch {
                if (driver.isScanning) {
                    driver.stopScan(true)
                    driver.startScan(context, withRate, true)
                }
            }
        }

    }

    /**
     * Cached helper. shutdown sets it back to null, so a later read of beaconsHandler runs the
     * checks again.
     */
    private var bleHandler: BLE? = null

    // Created on first use, only with location permission and beacon locations enabled
    private val beaconsHandler: BLE?
        get() {
            bleHandler?.let { return it }
            if (!LifeCycleShell.isLogoutActive) {
                val context = contextRef.get()
                // checkGpsPermission returns Boolean?, and a null result counts as no permission.
                if ((context?.let { checkGpsPermission(it) == true } ?: false)
                    && PermissionProfileResolver.beaconLocationsEnabled()
                ) {
                    return BLE().also { bleHandler = it }
                }
            }
            return null
        }

    /**
     * Setting type from the last configure call. It is null at first, so the first configure
     * always counts as a mode change.
     */
    private var prevMode: LocationPolicyData.SettingType? = null

    /**
     * Last fix that passed the significance check, and the baseline for the next one.
     * scheduleWatchdog also times from it.
     */
    private var lastLocationAboutToSend: Location? = null
    /**
     * Last fix posted singly with success. Bulk posts do not update it.
     */
    private var lastSentLocation: Location? = null

    private var locationTransmitter: LocationTransmitter? = null

    /**
     * Only the newest beacon result is processed; reportReadout cancels the previous job.
     */
    private var reportReadoutJob : Job? = null

    /**
     * Number of readouts counted in the current rate window that starts at beaconRateTs.
     */
    private var beaconRateCount: Long = 0

    /**
     * Receives every incoming fix and the outcome of every single send.
     */
    private val intersections : Intersections = Intersections(context)

    init {
        // HIGH asks for updates with no displacement filter; BALANCED uses 10, and LOW and NONE
        // use 1000.
        displacementThresholdEnumMap[LocationPolicyData.AccuracyType.HIGH] = 0
        displacementThresholdEnumMap[LocationPolicyData.AccuracyType.BALANCED] = 10
        displacementThresholdEnumMap[LocationPolicyData.AccuracyType.LOW] = 1000
        displacementThresholdEnumMap[LocationPolicyData.AccuracyType.NONE] = 1000
    }

    private val locationDriver: LocationDriver = LocationDriver(context)

    init {
        // The latch is released before applyPolicyToGps, which would otherwise return early. When
        // sending is allowed, a best-location send with a 10,000 ms timeout and a single readout
        // follow.
        locationDriver.whenReady {
            driverLatch.countDown()
            applyPolicyToGps(policy)
            if (allowedToSendLocation(false)) {
                sendBestLocation(
                    LocationPolicyOverrideRules(false, false),
                    10000L
                )
                requestSingleLocationReadout(true)
            }
        }

        // Listeners are registered before the first state derivation, so changes from this point
        // on are delivered.
        registerEventListeners()

        setStateFromSystemState()
        this.locationTransmitter = LocationTransmitter(context)
        fixedLocation = FixedLocation.fromJsonStr(Prefs.read(context, GPS_POLICY_FIXED_LOCATION, ""))
        // The permission result decides, through permissionListener, whether beacon scanning
        // starts or stops.
        PermissionManager.instance.checkPermission(context, PermissionManager.Permission.LOCATION, permissionListener)
    }

    /**
     * Rules with both constructor flags set. They force the reports made when a fixed location is
     * applied, when silence ends and when the pin is cleared.
     */
    private val alwaysOverride = LocationPolicyOverrideRules(true, true)

    /**
     * -1 means no beacon rate window is open. reportReadout opens one on the next readout.
     */
    private var beaconRateTs = -1L

    /**
     * Blocks until the driver's sources answer or the timeout passes. It then picks the best of
     * their fixes and the last readout with takeBestOf, hands the winner to reportLocation (which
     * filters and sends asynchronously) and returns it. Any exception gives null.
     */
    fun waitForSingleLocation(timeout: Long): Location? {

        val context = contextRef.get() ?: return null

        try {
            val listLoc = this.locationDriver?.blockingRequestFromSources(context, timeout)
                ?: emptyList()

            var location: Location? = null

            (listLoc + lastLocationReadout).forEach { test ->
                location = LocationDriver.takeBestOf(location, test)
            }

            reportLocation(location, LocationPolicyOverrideRules(false, false), false)

            return location

        } catch (e: Exception) {
        }

        return null
    }

    /**
     * There are three paths. A valid fixed location wins unless forceRealLocation is set. A
     * readout younger than 10 is reused. Otherwise the driver is asked for a fix, with an optional
     * wait, and the best real candidate not older than the threshold is chosen, falling back to an
     * ad-hoc lookup. Returns null while logging out, when the context is gone or without
     * foreground location permission.
     */
    fun getBestLocation(
        forceRealLocation: Boolean,
        timeoutMilliseconds: Long,
        ignoreTimeThreshold: Boolean = false
    ): Location? {

        if(LifeCycleShell.isLogoutActive) return null

        val context = contextRef.get() ?: return null
        if (!LocationPermissions.hasForegroundLocation(context)) return null

        val age = Clock.ageOf(lastLocationReadout?.time ?: 0L)
        var currentLocation: Location? = null
        if (!forceRealLocation && isFixedLocation()) {
            currentLocation = fixedLocation
        } else if (age < 10L) {
            currentLocation = lastLocationReadout
        } else {
            // The driver callback counts the latch down and may improve lastLocationReadout. With
            // a timeout of 0 there is no wait, so spotCheck is usually still null when the
            // candidates are filtered.
            val latch = CountDownLatch(1)
            var spotCheck: Location? = null
            val locationDriver = this.locationDriver ?: return null
            locationDriver.requestLocation {
                spotCheck = it
                if (LocationDriver.isCandidateBetter(lastLocationReadout, it)) {
                    lastLocationReadout = spotCheck
                }
                latch.countDown()
            }
            if (timeoutMilliseconds > 0L) {
                // Waiting on the main thread is refused outright.
                if (JobManager.isMain()) {
                    throw RuntimeException("Should call delayed location from a worker thread!")
                }
                latch.await(
                    timeoutMilliseconds - Clock.elapsedSince(Clock.now()).coerceAtLeast(0L),
                    TimeUnit.MILLISECONDS
                )
            }
            // ignoreTimeThreshold drops the freshness floor to 0, so any real fix qualifies.
            val threshold: Long? = if (ignoreTimeThreshold) 0L else timeStampThreshold

            listOf(
                lastLocationReadout,
                lastLocationAboutToSend,
                lastSentLocation,
                spotCheck
            ).filter { test ->
                test != null && LocationDriver.isRealLocation(test) && test.time >= (threshold ?: 0L)
            }.forEach { test ->
                currentLocation = LocationDriver.takeBestOf(currentLocation, test)
            }
            // Example: a policy rate of 60 s gives minIntervalMs 18,000. If the best candidate is
            // older than that, or there is none, the ad-hoc location competes too, and the winner
            // becomes lastLocationReadout.
            if (currentLocation == null || currentLocation.ageMillis() > LocationIntervals(policy).minIntervalMs) {
                currentLocation = LocationDriver.takeBestOf(
                    currentLocation,
                    locationDriver.getAdHocLocation(threshold)
                )
                lastLocationReadout = currentLocation
            }
        }
        // A repeat of the last readout is returned as a copy, so lastLocationReadout is left as it
        // is. The copy keeps the original time as its real timestamp and reports a time 5,000 ms
        // before now.
        if (currentLocation != null && currentLocation.isSameLocation(
                lastLocationReadout
            )) {
            currentLocation = Location(currentLocation).apply {
                setRealTimeStamp(lastLocationReadout?.time ?: -1L)
                time = Clock.now() - 5000L
            }
        }
        return currentLocation
    }

    @Synchronized
    private fun setStateFromSystemState() {
        val workStatus: SystemState.WorkStatus = SystemState.getWorkStatus()
        val preparednessLevel: SystemState.PreparednessLevel =
            SystemState.preparednessLevel

        if (workStatus == SystemState.WorkStatus.PANIC) {
            configure(LocationPolicyData.SettingType.IN_SOS)
        } else if (workStatus == SystemState.WorkStatus.IN_ESCORT) {
            configure(LocationPolicyData.SettingType.IN_ESCORT)
        } else if (!IncommunicadoManager.canCommunicateOnRoutine(context)
            || preparednessLevel == SystemState.PreparednessLevel.OFFLINE
            || (preparednessLevel == SystemState.PreparednessLevel.STATIC && !inIncidents(workStatus))
            || workStatus == SystemState.WorkStatus.AWAY
        ) {
            // configure returns true only when the mode differs from prevMode, so the fixed
            // location is reported once on entering silence. It is not reported when the
            // configuration is invalid.
            if (configure(LocationPolicyData.SettingType.SILENT)) {
                applyLastFixedLocation()
            }
            prevMode = LocationPolicyData.SettingType.SILENT
        } else if (workStatus == SystemState.WorkStatus.EN_ROUTE) {
            configure(LocationPolicyData.SettingType.EN_ROUTE)
        } else if (workStatus == SystemState.WorkStatus.ON_SCENE) {
            configure(LocationPolicyData.SettingType.ON_SCENE)
        } else if (workStatus == SystemState.WorkStatus.ROUTINE) {
            if (overrideRepository.check(LocationPolicyData.SettingType.ROUTINE) != null) {
                configure(LocationPolicyData.SettingType.ROUTINE)
            } else {
                configure(resolveRoutineBehaviour())
            }
        }
    }

    /**
     * Reports the pinned location with alwaysOverride on the managed scope. Nothing happens after
     * shutdown or when no location is pinned.
     */
    private fun applyLastFixedLocation() {
        if(!usable.get()) return
        fixedLocation?.let {
            coroutine.launch {
                reportLocation(it,alwaysOverride,false)
            }
        }
    }

    /**
     * INVALID is returned only when the context is gone. Without routine communication the result
     * is SILENT.
     */
    private fun resolveRoutineBehaviour(): LocationPolicyData.SettingType {
        val ctx = context ?: return LocationPolicyData.SettingType.INVALID
        if (!IncommunicadoManager.canCommunicateOnRoutine(ctx)) {
            return LocationPolicyData.SettingType.SILENT
        }

        // SOS/reporter configurations report on routine only with an active rescue permission
        PermissionProfileResolver().let {
            if (!it.isSosOrReporterConfiguration()) return LocationPolicyData.SettingType.ROUTINE

            return if(it.isActiveRescuePermission()) LocationPolicyData.SettingType.ROUTINE
            else LocationPolicyData.SettingType.SILENT
        }
    }

    // The current location policy item
    fun getPolicy(): LocationPolicyData.Item? {
        return policy
    }

    /**
     * Used only by configure.
     */
    private fun setPolicy(value: LocationPolicyData.Item?) {
        this.policy = value
    }

    /**
     * configure consults the overrides in the order they were added, and the first non-null result
     * wins. Removal compares functions by equality, so the same lambda instance has to be passed
     * in.
     */
    fun addOverride(overrideFunction : (LocationPolicyData.SettingType) -> LocationOverrideParams? ) {
        overrideRepository.add(overrideFunction)
    }

    fun removeOverride(overrideFunction : (LocationPolicyData.SettingType) -> LocationOverrideParams? ) {
        overrideRepository.remove(overrideFunction)
    }

    @Synchronized
    private fun configure(mode: LocationPolicyData.SettingType): Boolean {
        // An invalid configuration returns false without touching policy, prevMode or beacon
        // scanning.
        val myLocationPolicy: LocationPolicyData =
            ConfigurationStore.getInstance().locationPolicy.takeIf { it.isValid() } ?: return false

        // A configured rate below 5 s is raised to 5, for example 2 becomes 5.
        beaconsRate = myLocationPolicy.getLocationPolicy(LocationPolicyData.SettingType.BEACONS_RATE)
            .rateSec
            .toInt()
            .coerceAtLeast(5)

        // Computed before prevMode is updated at the end of the method.
        val status: Boolean = prevMode != mode
        var modePolicy: LocationPolicyData.Item = myLocationPolicy.getLocationPolicy(mode)
        val result: LocationOverrideParams? = overrideRepository.check(mode)
        if (result != null) {
            // Only accuracy and interval are replaced. A null result from mutatedWith keeps the
            // base item.
            val override: LocationPolicyData.Item? =
                modePolicy.mutatedWith(accuracy = result.accuracy, intervalSec = result.intervalSec)
            if (override != null) {
                modePolicy = override
            }
        }
        setPolicy(modePolicy)
        if (mode == LocationPolicyData.SettingType.IN_ESCORT && policy == null) {
            setPolicy(myLocationPolicy.getLocationPolicy(LocationPolicyData.SettingType.IN_SOS))
        }
        if (policy == null) {
            setPolicy(LocationPolicyData.silentPolicy)
        }
        policy?.let {
            // Attaches the latest full policy and registers the listener, so later policy changes
            // update this item.
            it.fullPolicy = policyRepo.last()
            policyRepo.registerChange { policyChangedListener.run() }
        }
        applyPolicyToGps(policy)

        // Beacon scanning follows the mode only on a change: it stops for SILENT or INVALID and
        // starts otherwise.
        if (mode != prevMode) {
            if (mode == LocationPolicyData.SettingType.SILENT || mode == LocationPolicyData.SettingType.INVALID) {
                beaconsHandler?.stopScan()
            } else {
                this.context?.let { beaconsHandler?.startScan(it) }
            }
        }

        // Leaving silence asks for a fresh readout and raises the floor. The setter subtracts
        // another 60,000, so the stored floor is at least now minus 120,000. Example: at now
        // 1,000,000 with an old floor of 0, the stored value is 880,000.
        if (prevMode == LocationPolicyData.SettingType.SILENT && mode != LocationPolicyData.SettingType.SILENT) {
            requestSingleLocationReadout(true, alwaysOverride)
            setTimeStampThreshold(max(timeStampThreshold ?: 0L, Clock.now() - 60000L))
        }
        prevMode = mode

        return status
    }

    @Synchronized
    private fun applyPolicyToGps(policy: LocationPolicyData.Item?) {

        val context = context ?: return
        if (policy == null) return
        if (driverLatch.count > 0L) return

        val intervals = LocationIntervals(policy)

        // displacement threshold for the location updates
        val numericDisplacement = displacementThresholdEnumMap[policy.accuracyType] ?: 10
        when (policy.accuracyType) {
            LocationPolicyData.AccuracyType.NONE -> {
                this.locationDriver?.unsubscribe(context)
            }
            LocationPolicyData.AccuracyType.LOW -> this.locationDriver?.requestLocationUpdates(
                    context,
                    intervals.minIntervalMs,
                    intervals.requestedIntervalMs,
                    LocationDriver.Priority.LOW_POWER,
                    numericDisplacement,
                    CONTINUOUS_LOCATION_REQUEST_CODE
                )
            LocationPolicyData.AccuracyType.BALANCED -> this.locationDriver?.requestLocationUpdates(
                    context,
                    intervals.minIntervalMs,
                    intervals.requestedIntervalMs,
                    LocationDriver.Priority.BALANCED,
                    numericDisplacement,
                    CONTINUOUS_LOCATION_REQUEST_CODE
                )
            LocationPolicyData.AccuracyType.HIGH -> this.locationDriver?.requestLocationUpdates(
                    context,
                    intervals.minIntervalMs,
                    intervals.requestedIntervalMs,
                    LocationDriver.Priority.HIGH_ACCURACY,
                    numericDisplacement,
                    CONTINUOUS_LOCATION_REQUEST_CODE
                )
        }

        PMBit.getInstance().recordPolicyChange(
            intervals.minIntervalMs,
            intervals.requestedIntervalMs,
            intervals.maxIntervalMs
        )
        statistics.markPolicyChange()

        // When no watchdog is needed, registered listeners get a marker location from the provider
        // "DO NOT REPORT LOCATION" and every watchdog mechanism is cancelled. Otherwise the
        // watchdog is rescheduled.
        val cancelWatchdog = cancelWatchdog()
        if (cancelWatchdog) {
            locationRegistrar.call(Location("DO NOT REPORT LOCATION"))
            cancelWatchdog(context)
        } else {
            scheduleWatchdog()
        }
    }

    /**
     * Turns the policy rate into update intervals. The local intervalSeconds holds milliseconds. A
     * rate of 60 s gives 60,000: min max(18,000, 10,000) = 18,000, requested max(51,000, 20,000) =
     * 51,000, max max(60,000, 53,000) = 60,000. A rate of 10 s gives min 10,000, requested 12,000
     * and max 14,000.
     */
    private class LocationIntervals(policyItem: LocationPolicyData.Item?) {
        val minIntervalMs: Long
        val requestedIntervalMs: Long
        val maxIntervalMs: Long

        init {
            val rate = policyItem?.rateSec?.toDouble() ?: -1.0
            if (rate > 0.0) {

                val intervalSeconds = (rate * 1000).toLong()
                minIntervalMs = max((30 * intervalSeconds / 100), MIN_REASONABLE_INTERVAL)
                requestedIntervalMs = max((85 * intervalSeconds / 100), minIntervalMs + 2000)
                maxIntervalMs = max((1 * intervalSeconds), requestedIntervalMs + 2000)

            } else {

                // A null or non-positive rate uses fixed defaults of 10 and 20 minutes. The
                // maximum is so large that noWatchdog rejects it.
                minIntervalMs = 10.toLong() * 60 * 1000
                requestedIntervalMs = 20.toLong() * 60 * 1000
                maxIntervalMs = 31449600000L
            }

        }

        override fun toString(): String {
            return "$minIntervalMs < $requestedIntervalMs < $maxIntervalMs"
        }
    }

    /**
     * Does nothing when sending is not allowed; ignoring the policy skips only the policy part of
     * that check. Requests are throttled by the age of the last one. In a SILENT policy the
     * readout is still requested, but with andSend false.
     */
    fun requestSingleLocationReadout(andSend: Boolean, overrideRules: LocationPolicyOverrideRules? = null) {

        val ctx = context?.applicationContext ?: return
        if (!allowedToSendLocation(overrideRules != null && overrideRules.isIgnorePolicy)) return

        if (Clock.ageOf(lastSingleLocationRequest) > 1) {
            lastSingleLocationRequest = Clock.now()
            val silentMode = this.policy?.settingType == LocationPolicyData.SettingType.SILENT
            this.locationDriver?.requestSingleLocation(
                ctx,
                SINGLE_LOCATION_REQUEST_CODE,
                andSend && !silentMode
            )
        }
    }

    /**
     * The communication check always applies. Unless disregarded, SILENT blocks sending, SOS and
     * escort allow it, and any other type, including a null policy, depends on an active routine.
     */
    private fun allowedToSendLocation(disregardLocationPolicy: Boolean): Boolean {
        val ctx = context ?: return false
        if (!IncommunicadoManager.canCommunicateNow(ctx)) return false
        if (!disregardLocationPolicy) {
            when (policy?.settingType) {
                LocationPolicyData.SettingType.SILENT -> {
                    return false
                }
                LocationPolicyData.SettingType.IN_SOS,
                LocationPolicyData.SettingType.IN_ESCORT -> return true
                else -> {
                    return SystemState.getInstance().isActiveRoutine()
                }
            }
        }
        return true
    }

    /**
     * The newest queued fix is captured before the post for the statistics. On failure the queue
     * is left whole for the next reconnect or send.
     */
    internal fun sendQueuedLocations() {
        val last: Location? = locationQueue.lastOrNull()
        if (transmitLocationBulk(locationQueue)) {
            last?.let { statistics.markGpsSent(true, it) }
            locationQueue.clear()
        }
    }

    /**
     * True only for a disabled routine policy when the repository holds no valid policy; a null
     * from getAsNullOrPolicy counts as none.
     */
    fun doNotReportLocations(): Boolean {
        val policy = policy
        return (policy != null
                && LocationPolicyData.SettingType.ROUTINE == policy.settingType
                && policy.disabled
                && (policyRepo.last().getAsNullOrPolicy()?.let { !it.isValid() } ?: true))
    }

    fun reportLocation(
        location: Location?,
        policyOverrideRules: LocationPolicyOverrideRules,
        isRealLocation: Boolean
    ) {

        // The watchdog is rescheduled even when the location is null. A fix with an unset time is
        // stamped with now, and the filtering runs on the managed scope so callers do not block.
        if (!usable.get()) return
        scheduleWatchdog()
        if (location == null) return
        if (Clock.isUnset(location.time)) location.time = Clock.now()

        coroutine.launch {
            filterAndSendLocations(location, isRealLocation,"LocationPolicyManagerRL",policyOverrideRules)
        }
    }

    private suspend fun filterAndSendLocations(
        location: Location?,
        isRealLocation: Boolean,
        logTag: String,
        policyOverrideRules: LocationPolicyOverrideRules
    ) {

        if (location != null) {
            intersections.locationsInterface?.reportLocation(location)
            intersections.locationsInterface?.purge()
        }

        LocationDriver.markRealLocation(location, isRealLocation)

        var currentLocation: Location? = location

        if (!isFixedLocation()) {
            var readout = diversionCheck(location)
            lastLocationReadout = readout

            // If the new readout is no better than the last accepted one and the last send is
            // younger than minIntervalMs, it is dropped. Example: with a minimum of 18,000 and a
            // send 5,000 ago, the method returns here. Otherwise the newest of the three known
            // fixes is used.
            if (!LocationDriver.isCandidateBetter(lastLocationAboutToSend, readout, false)) {
                Clock.elapsedSince(lastSentLocation?.time ?: 0L).let {
                    if (it < LocationIntervals(policy).minIntervalMs) {
                        return
                    }
                }
                readout = when {
                    (readout?.time
                        ?: -1L) < (lastLocationAboutToSend?.time ?: -1L) -> lastLocationAboutToSend

                    else -> arrayOf(lastLocationAboutToSend, readout, lastSentLocation)
                        .maxByOrNull { it?.time ?: 0L }
                }
            }

            // Detects a location that is too old for the current freshness threshold
            if ((readout?.time ?: 0L) < (timeStampThreshold ?: 0L)) {
                // A fix older than the floor triggers a fresh readout, and the newest of the known
                // fixes goes forward in its place.
                requestSingleLocationReadout(true)
                currentLocation = arrayOf(lastLocationAboutToSend, readout, lastSentLocation)
                    .maxByOrNull { it?.time ?: 0L }
            } else {
                currentLocation = readout
            }

            // Minor changes are dropped, but the watchdog is re-armed first. A fix that passes
            // becomes the new significance baseline.
            if (!policyOverrideRules.isSendMinorChanges && !isSignificantChange(
                    lastLocationAboutToSend,
                    currentLocation
                )
            ) {
                scheduleWatchdog()
                return
            } else {
                lastLocationAboutToSend = currentLocation
            }
        }

        // Checked after the baseline update, so fixes suppressed here still count as accepted.
        if (beaconsHandler?.stillGettingReadouts() == true) {
            return // no location is sent while beacon readouts keep coming in
        }

        // With no fix at all, a readout is requested instead of sending.
        if (currentLocation == null) {
            requestSingleLocationReadout(true)
            return
        }

        // Listeners are notified before the send, whether or not the post succeeds.
        if (shouldSendRealLocation(policyOverrideRules)) {

            locationRegistrar.call(currentLocation)

            actuallySendLocation(currentLocation, policyOverrideRules)
        }
    }

    private fun diversionCheck(incomingLocation: Location?) : Location? {

        if (incomingLocation == null) return null
        val location = this.locationDriver?.lastGpsLocation ?: return incomingLocation

        val lastLocation = lastSentLocation ?: incomingLocation
        val dist = incomingLocation.distanceTo(lastLocation)

        if (incomingLocation.provider == LocationManager.GPS_PROVIDER) {
            return incomingLocation
        }
        if (dist <= 5000f) return incomingLocation

        val distFromGps = incomingLocation.distanceTo(location)
        if (distFromGps >100f &&
            location.accuracy < 100f &&
            (lastLocation.time < location.time) &&
            (incomingLocation.time-location.time) < 60*1000L) {
            return location
        } else {
            return incomingLocation
        }
    }

    private fun shouldSendRealLocation(policyOverrideRules: LocationPolicyOverrideRules): Boolean {
        // While a location is pinned, real fixes go out only when the rules ignore the policy.
        return !isFixedLocation() || policyOverrideRules.isIgnorePolicy
    }

    @Synchronized
    private fun scheduleWatchdog() {

        @Suppress("LocalVariableName") val GPS_WATCHDOG_REQUEST_THRESHOLD = 10000L

        val ctx = context ?: return
        if (Prefs.read(ctx, "DISABLE_LOCATION_WD", false)) return

        val maxIntervalMs = LocationIntervals(policy).maxIntervalMs

        if (noWatchdog((maxIntervalMs / 1000).toDouble())) return


        // The delay is the last accepted fix time plus the maximum interval, used only when it
        // lies between 10,000 and maxIntervalMs; otherwise it is maxIntervalMs itself.
        val scheduledFor = Clock.clamp((lastLocationAboutToSend?.time ?: 0L) + maxIntervalMs)
        val safetyNet =
            if (GPS_WATCHDOG_REQUEST_THRESHOLD<=scheduledFor && scheduledFor <= maxIntervalMs) scheduledFor
            else
                maxIntervalMs
        val lamportId = watchdogRequestId.incrementAndGet()

        // Each call builds the PendingIntent with the same request code and FLAG_UPDATE_CURRENT,
        // so the previous alarm is replaced and carries the new id.
        val triggerWatchdog = getPendingIntentForAlarm(ctx, GPS_WATCHDOG_CODE1, "AlarmManager", lamportId)

        scheduleVoidTime = Clock.now() + safetyNet
        scheduleAlarm(ctx, triggerWatchdog, scheduleVoidTime)

        try {
            val timer = this.watchdogTimer
            val watchdogTask = object : TimerTask() {
                override fun run() {
                    if (watchdogRequestId.get() == lamportId) {
                        triggerWatchdog.send()
                    }
                }
            }
            // The previous timer task is cancelled as it is replaced. A stale task that still runs
            // does nothing, because its id no longer matches.
            pendingWDJob.getAndSet(watchdogTask)?.cancel()
            timer.schedule(watchdogTask, safetyNet)
        } catch (e: Exception) {
        }

        // The worker takes its own fresh id, which also makes the timer task created just above
        // stale. A previously enqueued worker is cancelled first.
        val jobSpec = JobSpec(GPS_WATCHDOG_CODE2, "FireBase", watchdogRequestId.incrementAndGet())
        operation?.let {
            LocationPendingIntentWorker.cancel(ctx, GPS_POLICY_MANAGER_JOB)
        }

        (10.toLong()).let {
            // The window runs from 1.1 to 3 times the delay: 60,000 gives 66,000 to 180,000. A
            // zero delay makes both 0, and then nothing is enqueued.
            val bkupMin = ((11 * safetyNet) / it)
            val bkupMax = ((30 * safetyNet) / it)
            if (bkupMax > bkupMin) {
                operation = LocationPendingIntentWorker.enqueue(
                    ctx,
                    GPS_POLICY_MANAGER_JOB,
                    jobSpec,
                    ExecutionWindow(bkupMin, bkupMax)
                )
            }
        }
    }

    private fun noWatchdog(maxIntervalSec: Double): Boolean {
        // The seconds are truncated before being multiplied by 1000. The function returns true
        // outside the range from 10,000 to 604,800,000 ms inclusive, so 5 s or 0.5 s means no
        // watchdog, while 60 s keeps one.
        val msTimeToReportLocation = (maxIntervalSec.toLong() * 1000)
        return !(10000L <= msTimeToReportLocation && msTimeToReportLocation < 604800000L + 1)
    }

    //We clear only if we don't have a reason for the timer
    private fun cancelWatchdog(): Boolean {

        // A null policy keeps the watchdog. It is cancelled for a disabled routine without a valid
        // repository policy, for silence, or for a rate outside the accepted range.
        val myPolicy = policy ?: return false

        val wdUnneeded = noWatchdog(myPolicy.rateSec)

        val inRoutineAndStopped = ((LocationPolicyData.SettingType.ROUTINE == myPolicy.settingType)
                && myPolicy.disabled)

        val activeSOS : Boolean = policyRepo.last().getAsNullOrPolicy()?.isValid() ?: false
        val silentPolicy = myPolicy.settingType == LocationPolicyData.SettingType.SILENT

        policyRepo.last().getAsNullOrPolicy()?.policyDetails?.name

        return (!activeSOS && inRoutineAndStopped || silentPolicy || wdUnneeded)
    }

    private fun actuallySendLocation(
        locationToSend: Location,
        policyOverrideRules: LocationPolicyOverrideRules
    ) {

        // The threshold, the statistics and the watchdog are all updated before the post, so a
        // failed send still raises the freshness floor. Exceptions raised by the send are
        // swallowed.
        if (!allowedToSendLocation(policyOverrideRules.isIgnorePolicy)) return

        val prev = timeStampThreshold
        setTimeStampThreshold(max(prev ?: 0L, locationToSend.time))

        statistics.markLocationSubmittedForSending()

        scheduleWatchdog()

        try {
            if (!shouldSendRealLocation(policyOverrideRules)) {
                // Location.set copies every field of the pinned location into the outgoing fix.
                fixedLocation?.let { locationToSend.set(it) }
            }
            // An empty queue means a direct single post, and a failure adds that fix to the queue.
            if (locationQueue.isEmpty() ) {
                sendSingleLocation(locationToSend)
            } else {
                // With a backlog queued, the new location is queued too and everything goes out in bulk
                queueLocation(locationToSend)
                sendQueuedLocations()
            }
        } catch (e: Exception) {
        }

    }

    @Throws(InterruptedException::class)
    private fun sendSingleLocation(locationToSend : Location) {

        val posted = transmitLocationNow(locationToSend)

        runBlocking {
            intersections.locationsInterface?.reportSentLocations(
                locationToSend.time,
                1,
                posted
            )
        }

        statistics.markGpsSent(posted, locationToSend)
        if (posted) {
            PMBit.getInstance().recordSample(locationToSend)
            locationRegistrar.callOnSending(locationToSend)
            lastSentLocation = locationToSend
        } else {
            queueLocation(locationToSend)
        }
    }

    private fun queueLocation(locationToSend : Location) {

        // Once the cap of 16 is passed, the oldest entries are polled off the head: adding a 17th
        // drops the first.
        locationQueue.add(locationToSend)
        while (locationQueue.size > MAX_QUEUED_LOCATIONS) {
            locationQueue.poll()
        }
    }

    private fun transmitLocationBulk(locations: Collection<Location>?): Boolean {
        // Sorts by time and keeps only fixes that are better candidates than the last one kept,
        // then posts at most 16 through a new transmitter. On success the whole original
        // collection is recorded, and listeners hear about its newest fix.
        val context = context ?: return false
        if (locations == null || locations.isEmpty()) return false

        val transmitter = LocationTransmitter(context)
        val candidates = ArrayList<Location>()
        for (location in locations.sortedBy { it.time }) {
            if (LocationDriver.isCandidateBetter(candidates.lastOrNull(), location)) {
                candidates.add(location)
            }
        }
        val success = transmitter.httpSendBulk(candidates.take(MAX_QUEUED_LOCATIONS)).isSuccess
        if (success) {
            PMBit.getInstance().recordBulk(locations)
            locations.maxByOrNull { it.time }?.let { locationRegistrar.callOnSending(it) }
        }
        return success
    }

    private fun transmitLocationNow(location: Location): Boolean {
        // Throws on the main thread. Returns false once shutdown has cleared the transmitter.
        if (JobManager.isMain()) {
            throw RuntimeException("ThouShaltNotCallNetworkingFromMain")
        }
        val transmitter = this.locationTransmitter ?: return false
        sendingBusy.incrementAndGet()
        val success = transmitter.httpSend(location).isSuccess
        sendingBusy.decrementAndGet()
        return success
    }

    private fun isSignificantChange(lastLocation: Location?, location: Location?): Boolean {
        // A null fix is not significant, and having no baseline makes any fix significant. If the
        // last submission is older than minIntervalMs, the fix is significant no matter how far it
        // moved. Otherwise the distance must exceed the accuracy threshold: BALANCED rejects 8 m
        // and accepts 12 m. Any exception counts as significant.
        if (location == null) return false
        if (lastLocation == null) return true
        return try {
            val timeDiff: Long = location.time - lastLocation.time
            val distDiff = location.distanceTo(lastLocation)
            val inTime: Boolean = Clock.elapsedSince(statistics.lastLocationSubmittedForSendingAt) < LocationIntervals(policy).minIntervalMs

            if (inTime) {
                when (policy?.accuracyType) {
                    LocationPolicyData.AccuracyType.NONE -> false
                    LocationPolicyData.AccuracyType.LOW -> distDiff > 1000.0f
                    LocationPolicyData.AccuracyType.BALANCED -> distDiff > 10.0f
                    LocationPolicyData.AccuracyType.HIGH -> distDiff > 1.0f
                    else -> false
                }
            } else {
                true
            }
        } catch (e: Exception) {
            true
        }
    }

    private fun inIncidents(workStatus: SystemState.WorkStatus?): Boolean {
        return inIncidentStatuses.contains(
            workStatus
        )
    }

    fun isFixedLocation(): Boolean {
        // An incident status overrides the pin, so real fixes go out during incidents.
        return fixedLocation?.isValid() == true && !inIncidents(SystemState.getWorkStatus())
    }

    @Synchronized
    fun setFixedLocation(location: Location?): LocationPolicyManager {

        if (location != null) {

            fixedLocation = FixedLocation(location)
            Prefs.write(context, GPS_POLICY_FIXED_LOCATION, FixedLocation.asJsonStr(location))
            location.time = Clock.now()
            location.accuracy = 100.0f

            beaconsHandler?.stopScan()

        } else {
            Prefs.clean(context, GPS_POLICY_FIXED_LOCATION)
            fixedLocation = null
            setTimeStampThreshold(Clock.now() - 60000L)
            requestSingleLocationReadout(true, alwaysOverride)

            this.context?.let { beaconsHandler?.startScan(it) }
        }
        return this
    }


    private fun setTimeStampThreshold(value: Long?) {
        // Never lowers the floor, and stores 60,000 below the given value. Example: with a floor
        // of 0, a value of 500,000 stores 440,000; null counts as 0.
        timeStampThreshold = max(timeStampThreshold ?: 0L, (value ?: 0L) - 60000L)
    }

    fun reportReadout(intent: Intent) {

        if (beaconRateTs < 0) {
            beaconRateTs = Clock.monotonic()
            beaconRateCount = 0
        }

        beaconRateCount++
        reportReadoutJob?.cancel()
        reportReadoutJob = coroutine.launch {
            beaconsHandler?.onResults(intent)
        }

        val elapsed = Clock.elapsedSince(beaconRateTs)
        if (elapsed > 1000) {
            val rate = (1000 * beaconRateCount / elapsed)
            beaconRateTs = -1L
            if (rate > 100) {
                beaconsHandler?.lowerScanRate()
            }
        }
    }

    fun resetBeaconsIfScanning(context: Context, rate: BeaconsDriver.ScanRate) {
        // The beacon helper's reset launches again, so the actual restart runs on a later pass of
        // the managed scope.
        coroutine.launch {
            beaconsHandler?.resetBeaconsIfScanning(context, rate)
        }
    }

    /**
     * Runs on the IO scope, where getBestLocation may block for up to timeoutMs. If the chosen fix
     * and the last request are both older than minIntervalMs, a fresh readout is requested.
     */
    fun sendBestLocation(policyOverrideRules: LocationPolicyOverrideRules, timeoutMs: Long) {
        if (allowedToSendLocation(policyOverrideRules.isIgnorePolicy)) {
            coroutineScope.launch {
                val bestLocation = getBestLocation(false, timeoutMs, policyOverrideRules.ignoreTimeStampThreshold)
                if (bestLocation != null) {
                    reportLocation(bestLocation, policyOverrideRules, true)
                }
                if (Clock.ageOf(max(bestLocation?.time ?: 0L, lastSingleLocationRequest))
                    > LocationIntervals(getPolicy()).minIntervalMs
                ) {
                    requestSingleLocationReadout(true)
                }
            }
        }
    }

    @Synchronized
    fun shutdown(context: Context) {

        if (!usable.compareAndSet(true, false)) return

        PermissionManager.instance.unregisterCallback(permissionListener)

        ConfigurationStore.getInstance().registrar.unregister("OrgConfigUpdatedEvent",orgConfigListener)

        beaconsHandler?.stopScan()
        beaconsHandler?.shutdown()
        locationRegistrar.clear()
        bleHandler = null
        cancelWatchdog(context)
        locationQueue.clear()
        locationDriver?.shutdown(context)
        coroutine.shutdown()
        watchdogTimer.destroy()
        (CallbackRegistry.instance
            .register("ConfigChangeRegistrar", RunnableCallbacks::class.java) as RunnableCallbacks)
            .unregister("GpsPolicyConfigsChanged", onLocationPolicyChangedListener)
        (CallbackRegistry.instance
            .register("SystemStateRegistrar", SystemStateRegistrar::class.java) as SystemStateRegistrar)
            .unregister("StateChangeEvent", systemStateListener)
        NetworkConnectivityManager.getOrCreate(context).removeListener(onNetworkConnectivityListener)
        overrideRepository.reset()
        locationTransmitter = null

        job.cancel()
    }

    @Synchronized
    private fun cancelWatchdog(context: Context) {

        LocationPendingIntentWorker.cancel(context, GPS_POLICY_MANAGER_JOB)

        pendingWDJob.getAndSet(null)?.cancel()

        watchdogRequestId.incrementAndGet()

        (context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.cancel(
            getPendingIntentForAlarm(
                context,
                GPS_WATCHDOG_CODE1,
                "AlarmManager",
                watchdogRequestId.get()
            )
        )
        scheduleVoidTime = -1

        operation = null
    }

    /**
     * The broadcast targets LocationWatchdogBroadcastReceiver and carries the request id under
     * GPS_WATCHDOG_LAMPORT_ID. FLAG_UPDATE_CURRENT rewrites the extras of an existing intent with
     * the same code.
     */
    private fun getPendingIntentForAlarm(
        context: Context,
        pendingIntentCode: Int,
        tag: String?=null,
        reqId: Int
    ): PendingIntent = PendingIntent.getBroadcast(
        context,
        pendingIntentCode,
        Intent(context, LocationWatchdogBroadcastReceiver::class.java)
            .setAction("com.belrorix.android.apis.GPS_TRIGGER_READOUT_ACTION")
            .putExtra(GPS_WATCHDOG_LAMPORT_ID, reqId)
            .apply {
                if (tag != null) putExtra("tag", tag)
            },
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    )

    private fun registerEventListeners() {
        // Without a context, no listener is registered. Each registration here has a matching
        // unregistration in shutdown.
        val ctx = context ?: return
        NetworkConnectivityManager.getOrCreate(ctx).addListener(onNetworkConnectivityListener)

        val registrar = (CallbackRegistry.instance
            .register("SystemStateRegistrar", SystemStateRegistrar::class.java) as SystemStateRegistrar)
        registrar.register("StateChangeEvent", systemStateListener)
        (CallbackRegistry.instance
            .register("ConfigChangeRegistrar", RunnableCallbacks::class.java) as RunnableCallbacks)
            .register("GpsPolicyConfigsChanged", onLocationPolicyChangedListener)

        ConfigurationStore.getInstance().registrar.register("OrgConfigUpdatedEvent",orgConfigListener)


    }

    fun register(listener: OnLocationListener) {
        locationRegistrar.register(listener)
    }

    fun unregister(listener: OnLocationListener) {
        locationRegistrar.unregister(listener)
    }

    fun checkGpsPermission(context: Context): Boolean? {
        return locationDriver?.checkLocationPermission(context)
    }

    /**
     * The result holds at most one issue, the one the driver's check returns.
     */
    fun checkAndRepairTheDriver(activityForResolution: Activity): List<LocationCommonTypes.LocationIssue> {
        val listLocationIssues : MutableList<LocationCommonTypes.LocationIssue> = mutableListOf()
        locationDriver
            ?.let { it.check(activityForResolution) }
            ?.let { listLocationIssues.add(it) }
        return listLocationIssues
    }

    @Throws(IOException::class)
    private fun printHours(title: String, vararg times : Long) {
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        times.joinToString (" -> "){ length: Long ->
            when {
                (length > 0 && length < 364 * 24 * 60 * 60 * 1000L) -> "~" + TimeParts(
                    length
                ).let { "${it.hours}:${it.minutes}:${it.seconds}"}
                (length>0)-> "#" + sdf.format(Date(length))
                else -> "Never"
            }
        }
    }


    /**
     * Holds override functions in insertion order, with no synchronization. check calls every
     * function even after a match and returns the first non-null result.
     */
    private class OverrideRepository() {

        private data class Record(val overrideFunction: (LocationPolicyData.SettingType) -> LocationOverrideParams?)

        private val callbacks = ArrayList<Record>()

        fun reset() { callbacks.clear() }

        fun add(overrideFunction: (LocationPolicyData.SettingType) -> LocationOverrideParams? ) {
            callbacks.add(Record(overrideFunction))
        }

        fun remove(overrideFunction: (LocationPolicyData.SettingType) -> LocationOverrideParams? ) {
            callbacks.removeAll { it.overrideFunction == overrideFunction }
        }

        fun check(mode : LocationPolicyData.SettingType): LocationOverrideParams? {
            val iterator: Iterator<Record> = callbacks.iterator()
            val output = mutableListOf<LocationOverrideParams>()
            while(iterator.hasNext()) {
                iterator.next().overrideFunction(mode)?.let { output.add(it) }
            }
            return output.firstOrNull()
        }
    }

    /**
     * Converts the delay from seconds to milliseconds. BLE clears it before each set.
     */
    private class WatchDogWrapper(name: String) {
        private val timer = WatchdogTimer(name)

        fun clear() {
            timer.clear()
        }

        fun destroy(): WatchdogTimer {
            return timer.destroy()
        }

        fun set(delaySec: Int, f: () -> Unit) {
            timer.runAfter(f, delaySec * 1000L)
        }
    }


    companion object {

        private const val MIN_REASONABLE_INTERVAL: Long = 10 * 1000

        const val GPS_WATCHDOG_LAMPORT_ID = "RequestLamportId"

        /**
         * Caps both the failed-send queue and the bulk post size.
         */
        private const val MAX_QUEUED_LOCATIONS = 16
        private const val GPS_WATCHDOG_CODE1 = 61680
        /**
         * Request code for the backup worker's JobSpec, kept distinct from the alarm's code.
         */
        private const val GPS_WATCHDOG_CODE2 = GPS_WATCHDOG_CODE1 + 1
        private const val GPS_WATCHDOG_TIMER_NAME = "WatchdogBackupTimer"
        private const val LOG_TAG = "LocationPolicyManager"

        /**
         * The single and continuous request codes come from hashing different strings, so the
         * driver can tell the two kinds of request apart.
         */
        private val SINGLE_LOCATION_REQUEST_CODE : Int = StringHasher.shiftHash("1LOC")

        private val CONTINUOUS_LOCATION_REQUEST_CODE : Int = StringHasher.shiftHash("CLOC")

        /**
         * Statuses that keep location sharing on under STATIC preparedness and that override a
         * pinned location.
         */
        private val inIncidentStatuses: Set<SystemState.WorkStatus> by lazy {
            setOf(
                SystemState.WorkStatus.EN_ROUTE,
                SystemState.WorkStatus.PANIC,
                SystemState.WorkStatus.IN_ESCORT,
                SystemState.WorkStatus.ON_SCENE
            )
        }

        private const val GPS_POLICY_FIXED_LOCATION = "GpsPolicyFixedLocation"

        private const val GPS_POLICY_MANAGER_JOB = "GpsPolicyManagerJob"
    }


}
