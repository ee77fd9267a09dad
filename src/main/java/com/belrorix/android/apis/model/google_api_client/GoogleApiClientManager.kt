/*
 * Shares one location-enabled GoogleApiClient and keeps it connected. The constructor connects on
 * a dedicated looper thread once location permission is held, either immediately or when
 * PermissionManager reports the grant. The network listener retries the connection when
 * connectivity returns. GoogleApiListener forwards connection events to listeners added through
 * register, and on connect it drains the one-shot whenReady queue in a coroutine. retain and
 * disconnect move a reference count; when the count falls to zero, shutDown tears down the client,
 * thread and listeners and clears the singleton.
 */
package com.belrorix.android.apis.model.google_api_client

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.utils.callbacks.WeakRegister
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.threading.LooperThread
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class GoogleApiClientManager private constructor(context: Context) {
    companion object {
        private const val LOG_TAG: String = "GoogleApiManager"

        private const val RENEW_CONNECTION_DELAY = 100 // ms
        private const val ON_CONNECTED_REG_KEY = "OnConnected"
        private const val ON_CONNECTION_SUSPENDED_REG_KEY = "OnConnectionSuspended"
        private const val ON_CONNECTION_FAILED_REG_KEY = "OnConnectionFailed"

        private var instance: GoogleApiClientManager? = null

        @Synchronized
        fun getInstance(context: Context): GoogleApiClientManager {
            // Synchronized, so two threads cannot build two clients. Getting the instance does not
            // change the reference count; only retain does.
            return instance ?: GoogleApiClientManager(context).also {
                instance = it
            }
        }

        fun isConnected(): Boolean {
            // Returns false when no instance exists yet, or after shutDown has cleared it.
            return instance?.googleApiClient?.isConnected ?: false
        }

        /** Once the GoogleApiClient is connected, call the provided listener.
         *
         * If the GoogleApiClient is already connected, this will be called immediately
         */
        fun whenReady(onReadyListener: (GoogleApiClient) -> Unit) {
            // With no instance, the listener is dropped and never called. If the client is already
            // connected, the queue is drained right away on the calling thread.
            instance?.let { instance ->
                instance.onReadyRegistrar.add(onReadyListener)
                if (isConnected()) {
                    instance.callOnReadyListeners(instance.googleApiClient)
                }
            }
        }
    }

    private val looperThread = LooperThread().setName("GoogleApiConnector")

    private val connectionHandler: ConnectionHandler = ConnectionHandler()

    private val registrar = Registrar()

    /** Keeps track of how many resources are using the Google Api Client and when all the resources are unregistered,
     * clean up the class by removing the last of its state.
     */
    private val referenceCounter = AtomicInteger(0)

    /**
     * Each listener is polled out of the queue before it runs, so it fires only once. A listener
     * added while disconnected waits for the next onConnected.
     */
    private val onReadyRegistrar: ConcurrentLinkedQueue<(GoogleApiClient) -> Unit> by lazy  {
        ConcurrentLinkedQueue<(GoogleApiClient) -> Unit>()
    }

    /** Make sure that the Google Play Services API maintains the proper permissions
     */
    private val permissionListener: PermissionManager.PermissionCallback by lazy { object: PermissionManager.PermissionCallback {
        override fun denied(permission: PermissionManager.Permission) {
        }

        override fun granted(permission: PermissionManager.Permission) {
            // A location grant posts a connect attempt to the looper thread; other permissions are
            // ignored.
            when (permission) {
                PermissionManager.Permission.LOCATION -> {
                    // Make sure the connection is open.
                    looperThread.post(connectionHandler)
                }
                else -> {}
            }
        }
    }}

    private val job = SupervisorJob()
    /**
     * With a SupervisorJob, one failing on-ready coroutine does not cancel its siblings.
     */
    private val coroutineScope = CoroutineScope(job + Dispatchers.IO)

    private val listener = GoogleApiListener()

    private val googleApiClient: GoogleApiClient = GoogleApiClient.Builder(context)
        .addConnectionCallbacks(listener)
        .addOnConnectionFailedListener(listener)
        .addApi(LocationServices.API)
        .build()

    init {
        referenceCounter.set(0)
        val permissionManager = PermissionManager.instance

        if (permissionManager.hasPermission(context, PermissionManager.Permission.LOCATION)) {
            looperThread.post(connectionHandler)
        } else {
            permissionManager.checkPermission(context, PermissionManager.Permission.LOCATION, permissionListener)
        }

        NetworkConnectivityManager.getOrCreate(context).addListener(connectionHandler)
    }

    /**
     * ConcurrentLinkedQueue.poll hands each listener to exactly one drainer. This means
     * onConnected and whenReady can drain at the same time without a listener running twice.
     */
    private fun callOnReadyListeners(googleApiClient: GoogleApiClient) {
        var onReadyListener: ((GoogleApiClient) -> Unit)? = onReadyRegistrar.poll()
        while (onReadyListener != null) {
            onReadyListener.invoke(googleApiClient)
            onReadyListener = onReadyRegistrar.poll()
        }
    }

    private inner class ConnectionHandler: Runnable, NetworkConnectivityManager.NetworkListener {
        override fun networkUp() {
            // Runs the connect check on whichever thread delivers networkUp, rather than posting
            // it to the looper thread.
            run()
        }

        override fun networkDown() {
        }

        override fun run() {
            // connect is requested only when the client is not already connected. Repeated
            // triggers from permission, network and suspension events therefore do nothing once a
            // connection is up.
            if (!googleApiClient.isConnected) {
                googleApiClient.connect()
            }
        }
    }

    private inner class GoogleApiListener : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        override fun onConnected(bundle: Bundle?) {
            // Registered listeners are notified synchronously, before the on-ready queue is
            // drained in a coroutine on Dispatchers.IO.
            registrar.callOnConnected(bundle)
            coroutineScope.launch(Dispatchers.IO) {
                callOnReadyListeners(googleApiClient)
            }
        }

        override fun onConnectionSuspended(suspendedByReason: Int) {
            // Schedules a reconnect on the looper thread after RENEW_CONNECTION_DELAY (100 ms),
            // then notifies listeners.
            looperThread.postDelayed(connectionHandler, RENEW_CONNECTION_DELAY.toLong())
            registrar.callOnConnectionSuspended(suspendedByReason)
        }

        override fun onConnectionFailed(connectionResult: ConnectionResult) {
            registrar.callOnConnectionFailed(connectionResult)
        }
    }

    interface GoogleConnectionListener {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(suspendedByReason: Int)
        fun onConnectionFailed(connectionResult: ConnectionResult)
    }

    /**
     * Fans each event out to whatever getCallees returns for that event's key.
     */
    private inner class Registrar: WeakRegister<GoogleConnectionListener>() {
        internal fun callOnConnected(bundle: Bundle?) {
            getCallees(ON_CONNECTED_REG_KEY).forEach { googleConnectionListener ->
                googleConnectionListener.onConnected(bundle)
            }
        }

        internal fun callOnConnectionSuspended(suspendedByReason: Int) {
            getCallees(ON_CONNECTION_SUSPENDED_REG_KEY).forEach { googleConnectionListener ->
                googleConnectionListener.onConnectionSuspended(suspendedByReason)
            }
        }

        internal fun callOnConnectionFailed(connectionResult: ConnectionResult) {
            getCallees(ON_CONNECTION_FAILED_REG_KEY).forEach { googleConnectionListener ->
                googleConnectionListener.onConnectionFailed(connectionResult)
            }
        }
    }


    @Suppress("KDocMissingDocumentation")
    fun disconnect() {
        // If the count is 1, this call brings it to 0 and shuts down. If the count is already 0, a
        // stray call brings it to -1 and skips shutdown, and the compareAndSet below puts it back
        // to 0.
        if (referenceCounter.decrementAndGet() == 0) {
            val permissionManager = PermissionManager.instance
            permissionManager.unregisterCallback(permissionListener)
            shutDown()
        }
        referenceCounter.compareAndSet(-1, 0)
    }

    @Synchronized
    private fun shutDown() {
        // Cancelling the job drops any on-ready coroutines that have not run yet.
        job.cancel()
        NetworkConnectivityManager.getInstance()?.removeListener(connectionHandler)
        googleApiClient.unregisterConnectionCallbacks(listener)
        googleApiClient.unregisterConnectionFailedListener(listener)
        googleApiClient.disconnect()
        referenceCounter.set(0)
        looperThread.shutdown()
        // Clearing the singleton makes the next getInstance build a fresh client, because this
        // instance's thread and job are finished.
        GoogleApiClientManager.Companion.instance = null
    }

    /**
     * Registers one listener under all three event keys. Returning this allows chaining with
     * retain.
     */
    fun register(listener: GoogleConnectionListener): GoogleApiClientManager {
        registrar.register(ON_CONNECTED_REG_KEY, listener)
        registrar.register(ON_CONNECTION_SUSPENDED_REG_KEY, listener)
        registrar.register(ON_CONNECTION_FAILED_REG_KEY, listener)

        return this
    }

    fun retain(): GoogleApiClientManager {
        referenceCounter.incrementAndGet()
        return this
    }
}
