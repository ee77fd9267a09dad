package com.belrorix.android.apis.utils.connectivity

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.UpsertAggregator.JobHandle
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.TransactionCallbacks
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.ui.permissions.PermissionManager.Permission
import com.belrorix.android.apis.ui.permissions.PermissionManager.PermissionCallback
import time.Clock
import json.JsonObjectBuilder
import java.lang.ref.WeakReference
import java.net.NetworkInterface
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class NetworkAdaptersManager {

    companion object {
        private var instance: NetworkAdaptersManager? = null

        fun getInstance(): NetworkAdaptersManager {
            if (instance == null)
                instance = NetworkAdaptersManager()

            return instance!!
        }

        /**
         * Two uppercase hex digits per byte; a negative byte such as -1 prints as FF, not -1.
         */
        private fun formatByte(it: Byte) = String.format("%02X", it)
    }

    // missing permissions are requested only once
    private val permissionRequested = AtomicBoolean(false)
    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.IO)

    private fun readMacAddress(): String {
        return try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())

            // No wlan0 interface or no hardware address yields an empty string, which
            // sendMacAddress skips.
            val wlan0 =
                interfaces.firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
                    ?: return ""
            wlan0.hardwareAddress?.joinToString(":") { formatByte(it) }
                ?: return ""

        } catch (e: Exception) {
            // Any failure also yields an empty string, so reading never throws to the caller.
            e.printStackTrace()
            ""
        }
    }

    private fun sendMacAddress(
        context: Context,
        macAddress: String,
        jobHandle: JobHandle?,
        timePeriod: Long
    ): Boolean {
        // Too short to be an address. The handle is still committed, marked skipped, so the job
        // completes.
        if (macAddress.length <= 6) {
            jobHandle?.commit("MACPRINT - skipped")
            return false
        }

        val timeSilent = Clock.millisSince(
            Prefs.read(context, "LastReportedMacAddress", -1L)
        )
        if (timeSilent >= timePeriod) {
            val jsonObject =
                JsonObjectBuilder().putNumber("UpdatePolicy", 1)
                    .putBuilder("User",
                    JsonObjectBuilder()
                        .putString("MacAddress", macAddress, skipNull = true)
                        .putNumber("UserId", ConfigurationStore.getInstance().userId)
                )
                    .getJson()

            // With a handle the JSON joins its batch and no timestamp is written here. A direct
            // post stores the time only on success.
            if (jobHandle != null)
                jobHandle.addJson(jsonObject)
                    .addCallbacks(EmptyCallbacks())
                    .commit("MACPRINT")
            else {
                val httpTransceiver = HttpTransceiver()
                val url = UriComposer().composeUpsertUrlBuilder().toString()
                return httpTransceiver.post(url, jsonObject.toString()).isSuccess.apply {
                    if (this)
                        Prefs.write(context, "LastReportedMacAddress", Clock.currentMillis())
                }
            }
        } else {
            jobHandle?.commit("MACPRINT - skipped")
            return false
        }
        return true
    }


    private fun findMissingPermissions(context: Context) =
        listOf(
            Permission.LOCATION,
            Permission.ACCESS_WIFI_STATE
        )
            .filter {
                PackageManager.PERMISSION_GRANTED !=
                        ContextCompat.checkSelfPermission(context, it.actualName)
            }
            .toSet()

    class EmptyCallbacks : TransactionCallbacks {
        override fun onSuccess(retcode: HttpRetcode) {}
        override fun onSingleError(error: HttpRetcode): Boolean = false
        override fun onFinalError(error: HttpRetcode) {}
    }

    fun collectAndReport(
        context: Context,
        jobHandle: JobHandle?,
        immediate: Boolean
    ) {
        val missingPermissions: Set<Permission> = findMissingPermissions(context)

        if (missingPermissions.isEmpty())
            sendMacAddress(
                context = context,
                macAddress = readMacAddress(),
                timePeriod = if (immediate) Long.MIN_VALUE else 600000L,
                jobHandle = jobHandle
            )
        else {
            // Permissions are requested at most once per instance, even if they are denied.
            if (permissionRequested.compareAndSet(false, true))
                missingPermissions.forEach {
                    PermissionManager.instance.checkPermission(
                        context,
                        it,
                        permissionListener.apply { contextRef = WeakReference(context) }
                    )
                }
            // Committed even without sending, so the job is not left pending.
            jobHandle?.commit("MACPRINT")
        }
    }

    inner class OnPermission : PermissionCallback {
        var contextRef: WeakReference<Context>? = null

        override fun denied(permission: Permission) {}
        override fun granted(permission: Permission) {
            contextRef?.get()?.let {
                // Retries without a handle and with the ten-minute spacing; may run once per
                // granted permission.
                scope.launch(Dispatchers.IO) { collectAndReport(it, null, false) }
            }
        }
    }

    private val permissionListener = OnPermission()

}
