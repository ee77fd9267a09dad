/*
 * Tracks the device's connectivity through one shared instance and tells registered listeners
 * whether a network came up or went down. Events arrive from a NetworkCallback limited to
 * cellular, Wi-Fi and Ethernet transports, from the legacy connectivity broadcast below API 28,
 * and from manual checks via witnessNetwork. Every source funnels into dispatchEvent, which
 * launches on the caller scope and maps the event to networkUp or networkDown on each listener
 * stored under the "NetworkEvent" key. The companion guards the instance with a lock: getOrCreate
 * builds it and registers both sources, and release unregisters them and clears it.
 */
package com.belrorix.android.apis.utils.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import app.coroutines.ManagedScope
import com.belrorix.android.apis.utils.callbacks.WeakRegister

class NetworkConnectivityManager private constructor(context: Context) {

    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val caller: ManagedScope = ManagedScope(ManagedScope.newSinglePool("NetworkConnectivityCaller"))
    private val receiver: ConnectivityReceiver = ConnectivityReceiver()
    private val listeners: NetworkListenerRegistry = NetworkListenerRegistry()
    /**
     * Lazy, so the object registered in init is the same one release later unregisters.
     */
    private val networkCallback: ConnectivityNetworkCallback? by lazy { createNetworkCallback() }

    init {
        networkCallback?.register(connectivityManager)
        // release() unregisters it from the application context.
        context.applicationContext.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun addListener(listener: NetworkListener): NetworkConnectivityManager =
        apply { listeners.register("NetworkEvent", listener) }

    fun removeListener(listener: NetworkListener): NetworkConnectivityManager =
        apply { listeners.unregister("NetworkEvent", listener) }

    /**
     * True when any current network has at least one of the three transports; a network whose
     * capabilities come back null counts as false. With no networks at all the result is false.
     */
    fun hasAvailableTransport(): Boolean = connectivityManager.allNetworks.any { network ->
        transportTypes.any { type ->
            connectivityManager.getNetworkCapabilities(network)?.hasTransport(type) == true
        }
    }

    /**
     * Only ever reports up: when no transport is found nothing is dispatched, so listeners get no
     * down event from this path.
     */
    fun witnessNetwork() {
        caller.launch {
            if (hasAvailableTransport()) {
                dispatchEvent(ConnectivityEventType.WITNESSED_AVAILABLE)
            }
        }
    }

    private fun createNetworkCallback(): ConnectivityNetworkCallback =
        ConnectivityNetworkCallback(::dispatchEvent)

    private fun dispatchEvent(type: ConnectivityEventType) {
        caller.launch {
            // AVAILABLE and WITNESSED_AVAILABLE become networkUp; LOST and UNAVAILABLE both become
            // networkDown.
            val up = type.isAvailable
            listeners.dispatchNetworkState(up)
        }
    }

    interface NetworkListener {

        fun networkUp()

        fun networkDown()
    }

    private class NetworkListenerRegistry : WeakRegister<NetworkListener>() {

        fun dispatchNetworkState(up: Boolean) {
            // The key must match the one used in addListener and removeListener, or listeners are
            // never reached.
            getCallees("NetworkEvent").forEach { listener ->
                when (up) {
                    true -> listener.networkUp()
                    false -> listener.networkDown()
                }
            }
        }
    }

    private inner class ConnectivityReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            // make sure the shared instance exists
            getOrCreate(context)

            // broadcasts are only handled below API 28
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return
            }

            // handle broadcast
            if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val extras = intent.extras
                val networkInfo: NetworkInfo? =
                    when {
                        // The legacy broadcast carries its NetworkInfo under this extra; the safe
                        // cast yields null for any other value type.
                        extras != null -> extras["networkInfo"]
                        else -> null
                    } as? NetworkInfo
                if (networkInfo == null) {
                    return
                }
                // A network that is present but not yet connected is reported as LOST.
                val event: ConnectivityEventType =
                    when (networkInfo.isConnected) {
                        true -> ConnectivityEventType.AVAILABLE
                        else -> ConnectivityEventType.LOST
                    }
                dispatchEvent(event)
            }
        }
    }

    enum class ConnectivityEventType {
        LOST,
        UNAVAILABLE,
        AVAILABLE,
        WITNESSED_AVAILABLE;

        val isAvailable: Boolean get() = (this == AVAILABLE || this == WITNESSED_AVAILABLE)
    }

    private class ConnectivityNetworkCallback(
        private val callback: (ConnectivityEventType) -> Unit
    ) : ConnectivityManager.NetworkCallback() {

        /**
         * Built once per callback from the shared transport list, so adding a type to
         * transportTypes widens both this request and hasAvailableTransport.
         */
        private val request: NetworkRequest =
            NetworkRequest.Builder()
                .run {
                    transportTypes.forEach { capability ->
                        addTransportType(capability)
                    }
                    build()
                }

        fun register(connectivityManager: ConnectivityManager) {
            connectivityManager.registerNetworkCallback(request, this)
        }

        fun unregister(manager: ConnectivityManager?) {
            manager?.unregisterNetworkCallback(this)
        }

        /**
         * Fires per matching network, so two networks give two up events, and losing one gives a
         * down event even while the other remains.
         */
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            callback(ConnectivityEventType.AVAILABLE)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            callback(ConnectivityEventType.LOST)
        }

        override fun onUnavailable() {
            super.onUnavailable()
            callback(ConnectivityEventType.UNAVAILABLE)
        }
    }

    companion object {

        private val transportTypes: List<Int> by lazy {
            listOf(
                NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_WIFI,
                NetworkCapabilities.TRANSPORT_ETHERNET
            )
        }

        private var instance: NetworkConnectivityManager? = null

        @Synchronized
        fun getInstance(): NetworkConnectivityManager? = instance

        @Synchronized
        fun getOrCreate(context: Context): NetworkConnectivityManager =
            instance ?: NetworkConnectivityManager(context).also { instance = it }

        @Synchronized
        fun release(context: Context) {
            try {
                // The instance is cleared only after both unregister calls return; an exception
                // from either skips the assignment and is swallowed.
                instance?.networkCallback?.unregister(instance?.connectivityManager)
                context.applicationContext.unregisterReceiver(instance?.receiver)
                instance = null
            } catch (e: Exception) {
                // ignored
            }
        }
    }
}
