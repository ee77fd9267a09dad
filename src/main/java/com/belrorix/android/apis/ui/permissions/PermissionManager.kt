/*
 * Tracks Android runtime permission requests and passes grant results to registered callbacks.
 * Callers go through request, which skips names already asked for in this session, waits for the
 * previous system dialog's result, then asks the system only for names still not granted. The
 * activity must forward its onRequestPermissionsResult here; that completes the pending deferred
 * and notifies callbacks that checkPermission registered. The companion holds one lazily created
 * instance and a location-services check that can prompt the user.
 */
package com.belrorix.android.apis.ui.permissions

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.location.LocationCommonTypes
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.utils.callbacks.WeakRegister
import com.belrorix.android.apis.utils.coroutines.launchUI
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.atomic.AtomicBoolean

class PermissionManager private constructor() {

    private val callbacks = PermissionCallbackRegistry()

    /**
     * Names already passed to the system by request; later calls skip them until clearRequested or
     * removeRequested drops them.
     */
    private val requestedPermissions = mutableSetOf<String>()
    /**
     * Starts completed with an empty set so the first request does not wait; request replaces it
     * before each system dialog, and onRequestPermissionsResult completes it.
     */
    private var pendingResult = CompletableDeferred<Set<String>>(setOf())
    private val requesting = AtomicBoolean(false)

    /**
     * The settings screen is started without waiting for the user to return, so the permission
     * request follows at once with reason "fixLocation".
     */
    private suspend fun ensureLocation(activity: Activity, requireLocation: Boolean) {
        if (!LocationFacade.isLocationOn(activity)) {
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).also {
                activity.startActivity(it)
            }
        }
        if (requireLocation && !hasPermission(activity, PermissionManager.Permission.LOCATION)) {
            request(
                activity,
                "fixLocation",
                listOf(PermissionManager.Permission.LOCATION)
            )
        }
    }


    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun clearRequested() = apply {
        requestedPermissions.clear()
    }

    fun removeRequested(permissions: List<Permission>) = apply {
        permissions.forEach {
            requestedPermissions.remove(it.actualName)
        }
    }

    fun hasPermission(
        context: Context,
        permission: Permission
    ): Boolean {
        return isGranted(context, permission.actualName)
    }

    /**
     * Completes the deferred first so a suspended request can resume, then pairs each name with
     * grantResults at the same index; names outside Permission map to null and are skipped, and
     * requestCode is not read. Example: [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] notifies
     * only CAMERA listeners.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        pendingResult.complete(permissions.toSet())
        val byName = Permission.values().map { it.actualName to it }.toMap()
        permissions.map { s ->
            byName[s]
        }.forEachIndexed { index, permission ->
            val result = grantResults[index]
            if (result == PackageManager.PERMISSION_GRANTED && permission != null) {
                callbacks.notifyResult(result, permission)
            }
        }

    }

    /**
     * When the permission is already held, the callback runs at once on the caller's thread;
     * otherwise it is stored until a later result for that name arrives.
     */
    fun checkPermission(context: Context, permission: Permission, callback: PermissionCallback) {
        if (hasPermission(
                context,
                permission
            )
        ) {
            callback.granted(
                permission
            )
        } else {
            callbacks.registerListener(
                permission,
                callback
            )
        }
    }

    /**
     * Returns 0 when nothing new is asked or everything is already granted; otherwise returns the
     * size of the whole session set, not just this call's names. Example: CAMERA asked before,
     * call with CAMERA and LOCATION, so filtered is {LOCATION}; if LOCATION is not held, the
     * system is asked for it and 2 is returned.
     */
    suspend fun request(activity: Activity, reason: String, permissions: List<Permission>): Int {
        val permissions = permissions.map { it.actualName }.toSet()
        val filtered = permissions.toMutableSet().apply {
            removeAll(requestedPermissions)
        }
        if (filtered.isEmpty()) {
            return 0
        }
        // Marked before suspending, so a second concurrent call for the same name returns 0
        // instead of asking twice.
        requestedPermissions += filtered

        // Wait until the previous system request has delivered its result
        pendingResult.await()
        // Checked only after the wait, because the previous dialog may already have granted some
        // of these names.
        val denied = filtered.toList().filterNot {
            isGranted(activity, it)
        }.toSet()
        if (denied.isEmpty()) {
            return 0
        }
        // Installed before dispatch so the next caller waits for this dialog's result; request
        // code 1 is fixed for every call.
        pendingResult = CompletableDeferred()
        if (denied.isNotEmpty()) {
            activity.requestPermissions(denied.toTypedArray(), 1)
        }
        return requestedPermissions.size
    }

    fun unregisterCallback(callback: PermissionCallback) {
        callbacks.unregisterAll(callback)
    }

    interface PermissionCallback {
        fun denied(permission: Permission)
        fun granted(permission: Permission)
    }

    enum class Permission(val actualName: String) {
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        CAMERA(Manifest.permission.CAMERA),
        MICROPHONE(Manifest.permission.RECORD_AUDIO),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        PHONE_CALLS(Manifest.permission.CALL_PHONE),
        EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        ACCESS_WIFI_STATE(Manifest.permission.ACCESS_WIFI_STATE),
        BLUETOOTH(Manifest.permission.BLUETOOTH),
        BLUETOOTH_CONNECT(Manifest.permission.BLUETOOTH_CONNECT),
        BLUETOOTH_SCAN(Manifest.permission.BLUETOOTH_SCAN)

    }

    /**
     * Keys listeners by actualName; notifyResult calls denied or granted depending on the result
     * code.
     */
    private class PermissionCallbackRegistry : WeakRegister<PermissionCallback>() {
        fun notifyResult(result: Int, permission: Permission) {
            if (result == PackageManager.PERMISSION_DENIED) {
                val permissions = permission.actualName
                getCallees(permissions).forEach { callback -> callback.denied(permission) }
            } else {
                val permissions = permission.actualName
                getCallees(permissions).forEach { callback -> callback.granted(permission) }

            }
        }

        fun registerListener(permission: Permission, listener: PermissionCallback) {
            register(permission.actualName, listener)
        }

        /**
         * Removes the listener under every Permission key, whichever ones it was registered for.
         */
        fun unregisterAll(listener: PermissionCallback) {
            Permission.values().forEach {
                unregisterListener(it, listener)
            }
        }

        fun unregisterListener(permission: Permission?, listener: PermissionCallback) {
            permission?.let { unregister(it.actualName, listener) }
        }


    }
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first reads of instance get the
         * same object.
         */
        private val lazyInstance = lazy { PermissionManager() }

        /**
         * With prompt set, a disabled location shows a dialog whose confirm button runs
         * ensureLocation on the UI thread; otherwise ensureLocation runs directly. Repair issues
         * then show a Bluetooth toast or run the issue's own solution.
         */
        suspend fun checkLocationServices(activity: Activity, prompt: Boolean): Boolean {
            var isGpsOn = LocationFacade.isLocationOn(activity)
            if (!isGpsOn && !activity.isFinishing && prompt) {
                AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
                    R.string.enableLocationMessage
                ).setPositiveButton(
                    R.string.fixIt
                ) { _, _ ->
                    launchUI {
                        instance.ensureLocation(activity, true)
                    }

                }.setNegativeButton(android.R.string.cancel) { _, _ ->
                    // User cancelled the dialog
                }.show()

            } else if (prompt) {
                instance.ensureLocation(activity, prompt)
            }

            if (prompt) {
                LocationFacade.get(activity).checkAndRepairLocation(activity).forEach {
                    when (it) {
                        is LocationCommonTypes.BluetoothLocationIssue -> {
                            Toast.makeText(
                                activity,
                                R.string.yourBluetoothIsOff, Toast.LENGTH_LONG
                            ).show()
                        }

                        is LocationCommonTypes.LocationServicesIssue -> {
                            it.solutionLambda()
                        }
                    }
                }
            }
            // Uses isGpsOn read on entry, so location enabled from the dialog or settings screen
            // during this call still yields false.
            return isGpsOn && LocationFacade.checkAllLocationPermissions(activity)
        }

        val instance: PermissionManager
            get() {
                return lazyInstance.value
            }
    }
}
