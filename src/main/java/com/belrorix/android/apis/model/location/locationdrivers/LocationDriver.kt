package com.belrorix.android.apis.model.location.locationdrivers

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.google_api_client.GoogleApiClientManager
import com.belrorix.android.apis.model.location.LocationCommonTypes
import com.belrorix.android.apis.model.location.locationdrivers.LocationDriver.InitManager.AllPrerequisitesForReady
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.utils.threading.JobManager
import com.belrorix.android.apis.utils.threading.Stopwatch
import time.Clock
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import util.drain

/**
 * Wraps the fused location client and a pure GPS client under a unified API.
 * Initialization is encapsulated: callbacks registered through [whenReady] are invoked once all
 * prerequisites (permission, org configs, Google APIs) have been met, immediately if they already are.
 * Locations obtained by [blockingRequestFromSources] are cached per provider.
 */
class LocationDriver(context: Context) {

    companion object {
        private const val DUMMY_LOCATION_REQUEST_CODE = -1
        private const val IS_REAL_LOCATION_FLAG = "isNotSynthetic"
        private const val LOG_TAG = "LocationDriver"

        private val requestIdsSoFar = ConcurrentSkipListSet<Int>()

        /**
         * Decides whether candidate should replace location. A null location is always replaced
         * and a null candidate never wins. improvementTimeSpan is positive when the candidate is
         * older. Without allowRetrospectiveReport an older candidate is rejected outright.
         * Otherwise a real fix beats a synthetic one, or the accuracy gain must exceed ten times
         * the age difference. Example: accuracies 50 and 20 give a gain of 30, so a candidate
         * older by 2 passes (30 > 20) and one older by 4 fails (30 > 40). A newer candidate makes
         * the threshold negative, so it can win even with somewhat worse accuracy.
         */
        fun isCandidateBetter(location: Location?, candidate: Location?, allowRetrospectiveReport: Boolean = false): Boolean {
            if (location == null) return true
            if (candidate == null) return false
            val candidateTime = Clock.elapsedSince(candidate.time)
            val locationTime = Clock.elapsedSince(location.time)
            val improvement = location.accuracy - candidate.accuracy

            val improvementTimeSpan = candidateTime - locationTime

            if (!allowRetrospectiveReport && improvementTimeSpan > 0) return false
            if (!isRealLocation(location) && isRealLocation(candidate)) return true

            return improvement > improvementTimeSpan*10
        }

        /**
         * Retrospective reports are allowed, so an older but much more accurate l2 can win. If l1
         * is null, l2 is returned even when it is null too.
         */
        fun takeBestOf(l1: Location?, l2 : Location?): Location? =
                if (isCandidateBetter(l1, l2, true)) l2 else l1

        /**
         * A location counts as real unless it is null, is an NFProvidedLocation that says
         * otherwise, or carries the flag set to false. A missing flag means real.
         */
        fun isRealLocation(location: Location?): Boolean {
            if (location == null) return false
            if (location is NFProvidedLocation) return location.isRealLocation

            val extras = location.extras
            if (extras != null && !extras.getBoolean(IS_REAL_LOCATION_FLAG, true)) return false
            return true
        }

        /**
         * Null locations are ignored. A location without extras gets a new Bundle attached before
         * the flag is written.
         */
        fun markRealLocation(location: Location?, isRealLocation: Boolean) {
            if (location == null) return

            val isNotInvertedRealLocation = isRealLocation(location)

            val currentExtras = location.extras
                    ?:
                    Bundle().apply {
                        location.extras = this
                    }
            currentExtras.putBoolean(IS_REAL_LOCATION_FLAG, isRealLocation)
        }

        /**
         * The id is recorded so unsubscribe can rebuild an equal PendingIntent and remove its
         * updates.
         */
        private fun generatePendingIntent(context: Context, requestId: Int): PendingIntent {
            requestIdsSoFar.add(requestId)
            return generatePendingIntentInternal(context, requestId)
        }

        /**
         * The same action and request code produce a PendingIntent that matches the one registered
         * earlier, which removal relies on. FLAG_MUTABLE lets the location service add the readout
         * to the intent.
         */
        private fun generatePendingIntentInternal(context: Context, requestId: Int): PendingIntent
                = ShellService.createIntent(context)
                .setAction("com.belrorix.android.apis.GPS_READOUT_ACTION")
                .let { PendingIntent.getService(context, requestId, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE) }

        /**
         * All silent requests share DUMMY_LOCATION_REQUEST_CODE, so each one replaces the last. It
         * is not recorded in requestIdsSoFar, and unsubscribe does not rebuild it.
         */
        private fun generateSilentLocationPendingIntent(context: Context): PendingIntent = ShellService.createIntent(context)
                .setAction("com.belrorix.android.apis.GPS_NO_SEND_READOUT_ACTION")
                .let { PendingIntent.getService(context, DUMMY_LOCATION_REQUEST_CODE, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE) }
    }

    enum class Priority(val locationRequestLevel: Int) {
        NO_POWER(LocationRequest.PRIORITY_NO_POWER),
        LOW_POWER(LocationRequest.PRIORITY_LOW_POWER),
        BALANCED(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
        HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    enum class LocationSourceStrategy {
        NONE,
        ANY, // Any location source; uses the fused client
        ONLY_PURE_GPS
    }

    private val listener = ConnectionCallbacksListener()
    private var lastConnectionResult : ConnectionResult? = null
    private val contextRef = WeakReference<Context>(context)
    private var activityContextForResolutionRef = WeakReference<Activity?>(null)
    private var locationClient: LocationProviderClient? = null
    private var locationRequest: LocationRequest? = null

    private val permissionListener by lazy {
        object : PermissionManager.PermissionCallback {
            @SuppressLint("MissingPermission")
            override fun granted(permission: PermissionManager.Permission) {
                InitManager.signalPrerequisiteCompleted(AllPrerequisitesForReady.PERMISSION)
            }

            override fun denied(permission: PermissionManager.Permission) {  }
        }
    }

    private var locationSourceStrategy: LocationSourceStrategy by Delegates.observable(LocationSourceStrategy.NONE) { _, old, new ->  }

    private val lastCachedLocations : HashMap<String, Location> = HashMap<String, Location>()

    private fun createLocationClient(context: Context, sourceStrategy: LocationSourceStrategy) : LocationProviderClient? =
        when(sourceStrategy) {
            LocationSourceStrategy.NONE -> null
            LocationSourceStrategy.ANY -> FusedClient(context)
            LocationSourceStrategy.ONLY_PURE_GPS -> PureGpsClient(context)
        }

    private inner class ConnectionCallbacksListener
        : GoogleApiClientManager.GoogleConnectionListener {
        override fun onConnectionSuspended(suspendedByReason: Int) {
        }

        // unsubscribe acts only while connected, so this is where ids requested before the
        // connection are removed. Recording success makes check() return null.
        override fun onConnected(bundle: Bundle?) {
            unsubscribe(getContext())
            lastConnectionResult = ConnectionResult(ConnectionResult.SUCCESS, null)
        }

        override fun onConnectionFailed(connectionResult: ConnectionResult) {
            this@LocationDriver.lastConnectionResult = connectionResult
            this@LocationDriver.suggestErrorResolution(connectionResult)
        }
    }

    /**
     * A singleton shared by all LocationDriver instances, holding the prerequisites, queued
     * actions and watches.
     */
    object InitManager {

        /**
         * Resets every prerequisite, so a newly created driver waits for all of them again.
         */
        fun init() {
            initPrerequisites.addAll(AllPrerequisitesForReady.values())
        }

        fun isDone() = initPrerequisites.isEmpty()

        /**
         * Clears queued actions and watches but leaves the prerequisite set as it is.
         */
        fun shutdown() {
            externalActionsWhenReady.clear()
            internalActionsWhenReady.clear()
            prerequisiteWatches.clear()
        }

        enum class AllPrerequisitesForReady { PERMISSION,
            ORG_CONFIGS, GOOGLE_APIS}

        private val internalActionsWhenReady = ConcurrentLinkedQueue<() -> Unit>()
        private val externalActionsWhenReady = ConcurrentLinkedQueue<() -> Unit>()
        private val initPrerequisites =
                mutableSetOf(
                        AllPrerequisitesForReady.PERMISSION,
                        AllPrerequisitesForReady.ORG_CONFIGS,
                        AllPrerequisitesForReady.GOOGLE_APIS)
        private val prerequisiteWatches = ArrayList<PrerequisiteWatch>()

        fun addConstraintsWatch(prerequisites: Set<AllPrerequisitesForReady>, whenAllFulfilled: () -> Unit) {
            prerequisiteWatches += PrerequisiteWatch(prerequisites, whenAllFulfilled)
        }

        /**
         * Returns early for a prerequisite already resolved, so a duplicate signal fires nothing
         * twice. A watch fires only on the signal that resolves the last of its own prerequisites.
         * When none remain, both queues are drained, internal first.
         */
        fun signalPrerequisiteCompleted(prerequisite: AllPrerequisitesForReady) {
            if (!initPrerequisites.remove(prerequisite)) return
            val debugMessage = mutableListOf("Init prerequisite $prerequisite resolved")
            prerequisiteWatches
                    .forEach { watch ->
                        if (watch.setOfConstraints.contains(prerequisite)
                                && (watch.setOfConstraints intersect initPrerequisites).isEmpty())
                            watch.whenAllFulfilled()
                    }
            if (initPrerequisites.isEmpty()) {
                debugMessage += ("Invoking ${internalActionsWhenReady.size} internal " +
                        "and ${externalActionsWhenReady.size } external source(s)")
                internalActionsWhenReady.drain { it() }
                externalActionsWhenReady.drain { it() }
            }
        }

        /**
         * Once readiness has been reached, the callback runs right away on the caller's thread.
         */
        fun whenReadyInternal(isInternal: Boolean, callback: () -> Unit) {
            // Internal actions are queued separately and run before external ones
            (if (isInternal) internalActionsWhenReady else externalActionsWhenReady).add(callback)

            // If all is already initialized, don't wait -- just call the callbacks
            if (InitManager.isDone()) {
                // First internal actions, then external ones.
                internalActionsWhenReady.drain { it() }
                externalActionsWhenReady.drain { it() }
            }
        }

        private data class PrerequisiteWatch(val setOfConstraints: Set<AllPrerequisitesForReady>, val whenAllFulfilled: ()->Unit)
    }

    /**
     * Read straight from the platform only when init is done and a strategy is set. Otherwise,
     * with no context, or on SecurityException, the result is null.
     */
    val lastGpsLocation: Location?
        get() = getContext()?.let {
            if (InitManager.isDone() && locationSourceStrategy != LocationSourceStrategy.NONE) {
                try {
                    (it.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER)
                } catch (e: SecurityException) { null}
            } else null
    }

    @SuppressLint("MissingPermission")
    fun requestLocation(onDone: (Location?) -> Unit) {
        // Exceptions from onDone are swallowed here so that a throwing callback never reaches the
        // outer catch and gets called a second time with null.
        fun callOnDone(onDone: (Location?) -> Unit, location: Location?) {
            try {
                onDone(location)
            } catch (e: Exception) {
            }
        }

        // With no locationClient yet, onDone is never called.
        try {
            locationClient?.requestLocation { location ->
                callOnDone(onDone, location) }
        } catch (e: SecurityException) {
            callOnDone(onDone, null)
        } catch (e: Exception) {
            callOnDone(onDone, null)
        }
    }

    /**
     * Requests periodic location updates, delivered through a pending intent
     *
     * @param context           Context
     * @param minInterval       Fastest interval in milliseconds
     * @param requestedInterval Preferred interval in milliseconds
     * @param priorityLevel     See `Priority`
     * @param minDisplacement   Smallest displacement in meters
     * @param requestId         Request code of the pending intent; updates previously requested with it are removed first
     */
    fun requestLocationUpdates(context: Context,
                               minInterval: Long,
                               requestedInterval: Long,
                               priorityLevel: Priority,
                               minDisplacement: Int,
                               requestId: Int): LocationDriver {
        // Runs only once all prerequisites are met, after the client has been created by the
        // internal action queued in init.
        InitManager.whenReadyInternal(true) {
            val pendingIntent = generatePendingIntent(context, requestId)
            // Removing the updates tied to the same request id first makes the new request replace
            // the old one rather than add to it.
            locationClient?.removeLocationUpdates(pendingIntent)
            locationRequest = LocationRequest()
                    .setInterval(requestedInterval)
                    .setFastestInterval(minInterval)
                    .setPriority(priorityLevel.locationRequestLevel)
                    .setSmallestDisplacement(minDisplacement.toFloat())
            try {
                locationClient?.requestLocationUpdates(locationRequest, pendingIntent)
            } catch (e: SecurityException) {
                // Retry once all prerequisites are met again
                InitManager.whenReadyInternal(true) {
                    requestLocationUpdates(
                            context,
                            minInterval,
                            requestedInterval,
                            priorityLevel,
                            minDisplacement,
                            requestId)
                }
            } catch (e: Exception) {
            }
        }

        return this
    }

    /**
     * Returns null once the Google API connection has succeeded. The activity is remembered so
     * that later connection failures can start a resolution on it.
     */
    fun check(activityForResolution: Activity?) : LocationCommonTypes.LocationServicesIssue? {
        data class Remedy(val text: String, val solutionLambda: () -> Boolean)

        fun describeLastConnectionResult(lastConnectionResult: ConnectionResult?): String =
                if (lastConnectionResult == null) "Null connection result"
                else "Issue to fix: ${lastConnectionResult.errorMessage}(${lastConnectionResult.errorCode})\nHas resolution?${lastConnectionResult.hasResolution()}"

        activityContextForResolutionRef = WeakReference(activityForResolution)
        val lastResult = lastConnectionResult
        if (lastResult?.isSuccess == true) return null
        val (text, solutionLambda) =
                if (lastResult != null && lastResult.hasResolution() && activityForResolution != null) {
                    try {
                        Remedy("Suggested resolution") {
                            // The same request code as in suggestErrorResolution.
                            lastResult.startResolutionForResult(activityForResolution, 61893)
                            true
                        }
                    } catch (e: IntentSender.SendIntentException) {
                        Remedy("Exception $e while trying to fix location") { false }
                    }
                } else {
                    Remedy("The issue cannot be diagnosed.") { false }
                }
        return LocationCommonTypes.LocationServicesIssue(text, solutionLambda)
    }

    fun checkLocationPermission(context: Context): Boolean {
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    }

    private fun getContext(): Context? = contextRef.get()

    /**
     * Blocks for up to maxTimeToWaitForResults ms. Listeners run on the main looper, so if this is
     * called on the main thread no callback can arrive before the timeout.
     */
    fun blockingRequestFromSources(context: Context, maxTimeToWaitForResults: Long): List<Location> {
        val stopWatch = Stopwatch()
        val lastLocations = ConcurrentHashMap<String, Location>()
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Cached fixes younger than 20 Clock.elapsedSince units are reused, and their providers
        // are skipped.
        val onlyRecentEnough = lastCachedLocations.entries.filter { Clock.elapsedSince(it.value.time) < 20 }
        onlyRecentEnough.forEach { (key, value) -> lastLocations[key] = value }
        // Providers with a recent enough cached location are not queried again
        val filterByProvider = onlyRecentEnough.mapNotNull { it.value.provider }
        val allProviders = locationSourceStrategy
                .let {
            when(it) {
                LocationSourceStrategy.ANY -> locationManager.allProviders
                LocationSourceStrategy.ONLY_PURE_GPS -> listOf(LocationManager.GPS_PROVIDER)
                LocationSourceStrategy.NONE -> listOf<String>()
            }
        }
                .filter { locationManager.isProviderEnabled(it)
                        && locationManager.allProviders.contains(it) && it !in filterByProvider }

        // Counted down once per provider, whether it delivers, gets disabled or is refused
        val allProvidersCount: CountDownLatch? = if (allProviders.isNotEmpty()) CountDownLatch(allProviders.size) else null

        allProviders.forEach { provider: String ->
            try {
                locationManager.requestSingleUpdate(provider, object : LocationListener {
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {  }
                    override fun onProviderEnabled(provider: String) {  }
                    override fun onProviderDisabled(provider: String) { allProvidersCount?.countDown() }
                    override fun onLocationChanged(location: Location) {
                        // Keeps a fix only if it is newer than the one already held for that
                        // provider; -1 lets the first fix through.
                        if (location.time > lastLocations[provider]?.time ?: -1L) {
                            lastLocations[provider] = location
                            lastCachedLocations.putAll(lastLocations)
                        }
                        allProvidersCount?.countDown()
                    }
                }, Looper.getMainLooper())
            } catch (e: SecurityException) { allProvidersCount?.countDown() }
        }

        // With no provider to query there is no latch, and the method returns at once. Fixes
        // arriving after the timeout still update the cache.
        allProvidersCount?.let {
            try {
                it.await(maxTimeToWaitForResults, TimeUnit.MILLISECONDS)
            } catch (e: Exception) {
            }
        }

        // Returns every cached location, including stale ones and those from providers not queried
        // this time.
        return lastCachedLocations.values.toList()
    }

    /**
     * Needs fine location permission and a set strategy, otherwise null. A null cutoff counts as
     * 0. Fixes older than the cutoff are dropped, and the best remaining one wins, with older
     * fixes allowed.
     */
    internal fun getAdHocLocation(eliminateAnythingBefore : Long? = 0) : Location? {
        var bestLoc: Location? = null
        val context = getContext() ?: return null
        if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = when(locationSourceStrategy) {
            LocationSourceStrategy.ANY -> locationManager.allProviders
            LocationSourceStrategy.ONLY_PURE_GPS -> listOf(LocationManager.GPS_PROVIDER)
            LocationSourceStrategy.NONE -> return null
        }
        providers.asSequence()
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .filter { it.time >= (eliminateAnythingBefore ?: 0) }
                .forEach {
                    if (isCandidateBetter(bestLoc, it, true)) {
                        bestLoc = it
                    }
                }
        return bestLoc
    }

    /**
     * The strategy becomes ANY before GOOGLE_APIS can be signaled, so the client created at
     * readiness is a FusedClient.
     */
    private fun onTimeToSetStrategy() {
        locationSourceStrategy = LocationSourceStrategy.ANY

        GoogleApiClientManager.whenReady {
            InitManager.signalPrerequisiteCompleted(AllPrerequisitesForReady.GOOGLE_APIS)
        }
    }


    /**
     * InitManager is cleared first so queued actions no longer run. unsubscribe comes before
     * disconnect because it acts only while the Google API client is connected.
     */
    fun shutdown(context: Context) {
        InitManager.shutdown()
        unsubscribe(context)
        PermissionManager.instance
                .unregisterCallback(permissionListener)
        locationClient = null
        locationSourceStrategy = LocationSourceStrategy.NONE
        GoogleApiClientManager.getInstance(context).disconnect()
    }

    internal abstract class LocationProviderClient {
        abstract fun requestLocation(onDone: (Location?) -> Unit)
        abstract fun removeLocationUpdates(pendingIntent: PendingIntent)
        abstract fun requestLocationUpdates(request: LocationRequest?, pendingIntent: PendingIntent)
    }

    private class FusedClient(context: Context) : LocationProviderClient() {
        private val fusedClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

        private val contextRef : WeakReference<Context> = WeakReference(context)

        private fun checkLocationPermission(context: Context?): Boolean {
            return context?.let {
                (ContextCompat.checkSelfPermission(it,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            } ?: false
        }

        @SuppressLint("MissingPermission")
        override fun requestLocation(onDone: (Location?) -> Unit) {
            // Without fine location permission, onDone is never called.
            if (!checkLocationPermission(contextRef.get())) return
            runCatching {
                fusedClient.lastLocation?.run {
                    // A completed task's result may be null when no last location is known.
                    if (isComplete)
                        onDone(result)
                    else
                        this.addOnCompleteListener {
                            onDone(if (it.isSuccessful) it.result else null)
                        }?.addOnFailureListener {
                        }
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun requestLocationUpdates(request: LocationRequest?, pendingIntent: PendingIntent) {
            // A missing permission returns silently rather than throwing.
            if (!checkLocationPermission(contextRef.get())) return
            request?.let { fusedClient.requestLocationUpdates(request, pendingIntent) }
        }


        override fun removeLocationUpdates(pendingIntent: PendingIntent) {
            fusedClient.removeLocationUpdates(pendingIntent)
        }
    }

    internal class PureGpsClient(context: Context) : LocationProviderClient() {
        val locationManager : LocationManager? = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

        @SuppressLint("MissingPermission")
        override fun requestLocation(onDone: (Location?) -> Unit) {
            try {
                locationManager?.requestSingleUpdate(LocationManager.GPS_PROVIDER, object : LocationListener {
                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {  }
                    override fun onProviderEnabled(provider: String) {  }
                    override fun onProviderDisabled(provider: String) {  }
                    override fun onLocationChanged(location: Location) {
                        onDone(location)
                    }
                }, Looper.getMainLooper())
            } catch (ex: SecurityException) {
            }
        }

        @SuppressLint("MissingPermission")
        override fun requestLocationUpdates(request: LocationRequest?, pendingIntent: PendingIntent) {
            if (request == null) return
            // The request's smallest displacement is ignored, and the minimum distance follows the
            // priority instead. Example: HIGH_ACCURACY with fastestInterval 5000 asks GPS for
            // fixes at most every 5000 ms and 10 m apart.
            val distanceMeters = when(request.priority) {
                LocationRequest.PRIORITY_HIGH_ACCURACY -> 10f
                LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY -> 100f
                LocationRequest.PRIORITY_LOW_POWER -> 1000f
                else -> return // Passive priorities request no GPS updates
            }

            try {
                locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, distanceMeters, pendingIntent)
            } catch (ex: SecurityException) {
            }
        }

        override fun removeLocationUpdates(pendingIntent: PendingIntent) {
            locationManager?.removeUpdates(pendingIntent)
        }
    }

    /**
     * Each recorded id is polled out of the set, so it is dropped even if its removal throws.
     */
    fun unsubscribe(context: Context?): LocationDriver {
        context?.let {
            if (GoogleApiClientManager.isConnected()) {
                while (true) {
                    val lastRequest : Int = requestIdsSoFar.pollFirst() ?: break
                    try {
                        val pendingIntent = generatePendingIntentInternal(it, lastRequest)
                        locationClient?.removeLocationUpdates(pendingIntent)
                        (it.getSystemService(Context.LOCATION_SERVICE) as LocationManager).let { locationManager ->
                            locationManager.allProviders.forEach {
                                try {
                                    locationManager.removeUpdates(pendingIntent)
                                } catch (ex: Exception) {
                                }
                            }

                        }
                    } catch (e: Throwable) {
                    }
                }
            }
        }
        return this
    }

    /**
     * Does nothing while no strategy is set. The work runs on JobManager, so the blocking wait
     * stays off the caller's thread.
     */
    fun requestSingleLocation(context: Context, requestId: Int, andSend: Boolean) {
        if (locationSourceStrategy == LocationSourceStrategy.NONE) return
        JobManager.submit {
            // Waits 10 s when the result is to be sent and 3 s for a silent readout.
            val mustReturnBeforeMs = if (andSend) 10000L else 3000L

            try {
                blockingRequestFromSources(context, mustReturnBeforeMs)
            } catch (e: Exception) {
            }

            InitManager.whenReadyInternal(true) {
                try {
                    val pendingIntent = if (andSend) generatePendingIntent(context, requestId)
                    else generateSilentLocationPendingIntent(context)
                    locationClient
                            ?.requestLocationUpdates(LocationRequest()
                                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                    .setNumUpdates(1)
                                    .setFastestInterval(0), pendingIntent)
                            ?: InitManager.whenReadyInternal(true) { requestSingleLocation(context, requestId, false) }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * External callbacks run after internal ones, so the client creation queued in init has
     * already run.
     */
    fun whenReady(callback: () -> Unit): LocationDriver {
        InitManager.whenReadyInternal(false, callback)
        return this
    }

    /**
     * Needs an activity remembered by check(). Without one, or on SendIntentException, it returns
     * false.
     */
    private fun suggestErrorResolution(connectionResult: ConnectionResult?): Boolean {
        if (connectionResult != null && connectionResult.hasResolution()) {
            val context = activityContextForResolutionRef.get() ?: return false
            try {

                connectionResult.startResolutionForResult(context, 61893)
                return true

            } catch (ignored: IntentSender.SendIntentException) {

            }
        }
        return false
    }

    init {
        // Resets the shared prerequisites before anything can signal them.
        InitManager.init()
        // Registered before any signal so the moment both are met is not missed.
        InitManager.addConstraintsWatch(setOf(AllPrerequisitesForReady.PERMISSION, AllPrerequisitesForReady.ORG_CONFIGS),
                ::onTimeToSetStrategy)

        GoogleApiClientManager.getInstance(context).retain().register(listener)

        // A grant signals PERMISSION; a denial leaves readiness pending.
        PermissionManager.instance
                .checkPermission(context, PermissionManager.Permission.LOCATION, permissionListener)

        // Queued as internal so it runs before any external whenReady callback.
        InitManager.whenReadyInternal(true) { locationClient = createLocationClient(context, locationSourceStrategy) }

        fun signalOrgConfigCompletedIfIs() {
            if (ConfigurationStore.getInstance().orgConfigs.isValid())
                InitManager.signalPrerequisiteCompleted(AllPrerequisitesForReady.ORG_CONFIGS)
        }

        // The org configs may already be valid, or become valid on a later update
        ConfigurationStore.getInstance().registrar
                .register("OrgConfigUpdatedEvent", Runnable { signalOrgConfigCompletedIfIs() })

        // Checked after registering, so an update arriving in between is not lost. A second signal
        // is ignored.
        signalOrgConfigCompletedIfIs()
    }
}
