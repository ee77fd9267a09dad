/*
 * Tracks whether the network and the backend server are reachable, through a single process-wide
 * instance that start creates and shutdown clears. Once constructed, the instance listens for
 * network up/down events and receives the status code of every HttpTransceiver request, recording
 * each code in a bounded history. It maps those inputs to a ConnectivityStatus and notifies
 * registered NetworkEvents callbacks only when the status actually changes. A background ping,
 * limited to one at a time, refreshes the status on demand, and most companion accessors return
 * fallback values while no instance exists.
 */
package com.belrorix.android.apis.model.communication

import android.content.Context
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.callbacks.WeakRegister
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.exceptions.CaughtException
import com.belrorix.android.apis.utils.threading.FuturePromise
import com.belrorix.android.apis.utils.threading.JobManager
import time.Clock
import json.JsonObjectBuilder
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import util.trimTo

/**
 * Holds the callbacks itself: register and unregister file each NetworkEvents under the
 * NETWORK_STATE_CHANGE key.
 */
class CommunicationMonitor(context: Context)
    : WeakRegister<CommunicationMonitor.NetworkEvents>() {

    interface NetworkEvents {
        fun onNetworkConnectivityChange(status: ConnectivityStatus)
    }

    enum class KeepAliveReason(val reason: String) {
        APP("app"),
        ECHO("echo"),
        WTF("wtf"),
        PING("ping")
    }

    /**
     * The future is shared, so callers who ask for a ping within the skip window get the result of
     * the ping already under way instead of starting another.
     */
    data class LastPing(val timeStamp: Long, var future: FuturePromise<Boolean>? = null)

    private inner class NetworkListener : NetworkConnectivityManager.NetworkListener {
        override fun networkDown() = reportInternetStatus(ConnectivityStatus.NO_WEB)
        override fun networkUp() {
            // Covers "never succeeded" too, since secSinceLastSuccess then returns Long.MAX_VALUE;
            // a success at most 20 seconds old is trusted without a new round trip.
            if (secSinceLastSuccess() > 20) {
                ping()
            } else {
                reportInternetStatus(ConnectivityStatus.SERVER_REACHABLE)
            }
        }
    }

    private val contextRef = WeakReference(context.applicationContext)
    private var lastPingData: LastPing? = null
    /**
     * Guards pingInternal so that at most one PingTask is in flight at a time.
     */
    private val isAlreadyPinging = AtomicBoolean(false)
    private val historyItems = ConcurrentLinkedQueue<HistoryItem>()
    /**
     * Kept atomic so getAndSet in reportInternetStatus can detect a change and notify callbacks
     * once per change.
     */
    private val currentStatus = AtomicReference<ConnectivityStatus>(ConnectivityStatus.UNKNOWN)
    private val networkListener = NetworkListener()

    private val context: Context?
        get() = contextRef.get()

    private fun pingInternal(unlessPingedSecAgo: Int): FuturePromise<Boolean>? {
        val tempData = lastPingData
        // Both conditions must hold; with no earlier ping the timestamp is 0, so the elapsed time
        // is large and only an in-flight ping can block a new one.
        return if (Clock.secondsSince(tempData?.timeStamp ?: 0L) > unlessPingedSecAgo &&
                   isAlreadyPinging.compareAndSet(false, true)) {
            val tempFuture: FuturePromise<Boolean> = FuturePromise.create()
            lastPingData = LastPing(Clock.now(), tempFuture)
            JobManager.submit({
                    val retcode = pingSync()
                    val success = retcode.isSuccess
                    if (success) {
                        reportInternetStatus(ConnectivityStatus.SERVER_REACHABLE)
                    }
                    // Cleared before the throw so that a failed ping does not block later pings.
                    isAlreadyPinging.set(false)
                    if (!success) {
                        throw CaughtException(retcode.exception)
                    }
                },
                "PingTask",
                { e -> tempFuture.resolve(e == null) })
            tempFuture
        } else {
            // Either the ping is too recent or one is running; the earlier future is returned, and
            // a failed ping does not change the status here.
            lastPingData?.future
        }
    }

    /**
     * Installed as HttpTransceiver.monitorReportFunc by init, so it runs for every reported HTTP
     * response; it does nothing once the context has been collected.
     */
    private fun reportHttpStatusCode(urlStr: String, statusCode: Int, optionalPayload: String?,
                                     legitimateStatusCodes: Set<Int>) {
        val context = context ?: return
        historyItems.add(HistoryItem(statusCode))
        NetworkConnectivityManager.getOrCreate(context).witnessNetwork()
        // A 403 proves the server answered, so it is marked reachable before the log-out is
        // triggered.
        if (statusCode == 403) {
            reportInternetStatus(ConnectivityStatus.SERVER_REACHABLE)
            onNotAuthorised()
        } else {
            // Codes below 500 count as a server answer; for example, 404 gives SERVER_REACHABLE,
            // and 503 gives INTERNET_REACHABLE with a transport available, or NO_WEB without one.
            reportInternetStatus(when (statusCode) {
                in 0L until 500L -> ConnectivityStatus.SERVER_REACHABLE
                else -> {
                    if (NetworkConnectivityManager.getOrCreate(context).hasAvailableTransport()) {
                        ConnectivityStatus.INTERNET_REACHABLE
                    } else {
                        ConnectivityStatus.NO_WEB
                    }
                }
            })
        }
        // Keeps the history bounded to its 100 most recent entries.
        historyItems.trimTo(100)
    }

    private fun reportInternetStatus(status: ConnectivityStatus) {
        // Callbacks fire only on a real transition, and a throwing callback is ignored so that the
        // others still run.
        if (currentStatus.getAndSet(status) != status) {
            getCallees(NETWORK_STATE_CHANGE).forEach {
                try {
                    it.onNetworkConnectivityChange(status)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The timestamp is taken when the response is recorded, and secSinceLastSuccess measures from
     * it.
     */
    private class HistoryItem(private val statusCode: Int) {
        internal val timeStamp = Clock.now()
        fun isSuccessful() = statusCode in 200 until 300
    }

    companion object {
        private const val LOG_TAG = "CommunicationMonitor"

        private const val NETWORK_STATE_CHANGE = "NetworkStateChange"
        /**
         * Sentinel returned by lastSuccessTs when no success has ever been recorded.
         */
        const val NEVER_BEFORE = Long.MAX_VALUE

        /**
         * Set by reportPush and reset to 0 by shutdown.
         */
        var lastPushTs = 0L
            private set

        private var instance: CommunicationMonitor? = null

        /**
         * Sends the log-out action to ShellService, and only if a monitor exists and its context
         * is still alive.
         */
        private fun onNotAuthorised() {
            instance?.context?.let {
                ShellService.startWithExtras(it, ShellService.logOutAction,
                    "LogOutReason" to "Not Authorised",
                    "LogOutByKickExtra" to true)
            }
        }

        private fun pingSync(): HttpRetcode =
                HttpTransceiver().get(UriComposer().appendPath("KeepAlive/Check/json/#org/#org").toString())

        /**
         * Returns current status known.
         */
        val status: ConnectivityStatus
            get() = instance?.currentStatus?.get() ?: ConnectivityStatus.UNKNOWN

        /**
         * Returns if current location is eligible to be fed to server
         */
        val isEligibleToReportLocation: Boolean
            get() = if (SystemState.preparednessLevel == SystemState.PreparednessLevel.OFFLINE) {
                false
            } else {
                // Location is reportable only if no license of the user has either of the listed
                // type ids.
                ConfigurationStore.getInstance().userDetails.mobileUserLicenseTypes.none {
                    it.licenseTypeId == 0x05 || it.licenseTypeId == 0x06
                }
            }

        /**
         * Returns if server is reachable.
         */
        val isServerReachable: Boolean
            get() = status == ConnectivityStatus.SERVER_REACHABLE

        /**
         * Turns the age in seconds back into a timestamp: 30 seconds ago gives Clock.now() -
         * 30000.
         */
        fun lastSuccessTs(): Long = secSinceLastSuccess().let {
            if (it == Long.MAX_VALUE) NEVER_BEFORE else Clock.now() - it * 1000L
        }

        /**
         * If server has not been pinged for longer than [unlessPingedSecAgo] then request server ping and return
         * associated future, otherwise skip the ping and return the future of the last ping.
         * Returns null if the monitor has not been started.
         */
        @Synchronized
        fun ping(unlessPingedSecAgo: Int = 5): FuturePromise<Boolean>? =
                instance?.pingInternal(unlessPingedSecAgo)

        /**
         * Returns false and registers nothing when start has not been called yet.
         */
        fun register(callback: NetworkEvents): Boolean {
            val monitor = instance ?: return false
            monitor.register(NETWORK_STATE_CHANGE, callback)
            return true
        }

        fun reportPush() {
            lastPushTs = Clock.now()
        }

        /**
         * Takes the newest successful (2xx) entry in the history and returns Long.MAX_VALUE if
         * there is none or the monitor is not running.
         */
        fun secSinceLastSuccess(): Long {
            val monitor = instance ?: return Long.MAX_VALUE
            val lastSuccess = monitor.historyItems.asSequence()
                .filter { it.isSuccessful() }.map { it.timeStamp }.lastOrNull() ?: Long.MIN_VALUE
            return if (lastSuccess > 0L) Clock.secondsSince(lastSuccess) else Long.MAX_VALUE
        }

        /**
         * Runs synchronously on the caller's thread and reports only whether the POST succeeded;
         * the status codes still flow through reportHttpStatusCode.
         */
        fun sendKeepAlivePing(reason: KeepAliveReason, otherInfo: String = "", isLegacy: Boolean = false): Boolean {
            val configurationStore = ConfigurationStore.getInstance()
            val message = JsonObjectBuilder(
                "UserId" to configurationStore.userId,
                "Reason" to reason.reason,
                "OtherInfo" to otherInfo,
                "UpdateLastCommunication" to true
            ).toString()
            // isLegacy selects between the two KeepAlive endpoint paths.
            return HttpTransceiver().post(
                    UriComposer().appendPath(
                        if (isLegacy) "MobileApp/KeepAlive/json/#org/#org"
                        else "MobileApp/KeepAlive2/json/#org/#org"
                    ).toString(),
                    message)
                .isSuccess
        }

        /**
         * Removes the network listener before dropping the instance, so the old monitor stops
         * receiving up/down events.
         */
        @Synchronized
        fun shutdown() {
            lastPushTs = 0L
            instance?.let {
                NetworkConnectivityManager.getInstance()?.removeListener(it.networkListener)
            }
            instance = null
        }

        /**
         * Returns the existing instance if there is one, so any later context argument is ignored.
         */
        fun start(context: Context): CommunicationMonitor =
                instance ?: CommunicationMonitor(context).also { instance = it }

        fun unregister(callback: NetworkEvents) {
            instance?.unregister(NETWORK_STATE_CHANGE, callback)
        }
    }

    init {
        NetworkConnectivityManager.getOrCreate(context).addListener(networkListener)

        // Routes every reported HttpTransceiver response into this instance's history and status.
        HttpTransceiver.monitorReportFunc = this::reportHttpStatusCode
    }
}
