/*
 * Tracks the app's location permission and Bluetooth adapter state, stores the last seen value of
 * each in shared preferences, and reports both to a server when they change. Changes arrive three
 * ways: the PermissionManager callback set up in init, a broadcast receiver for Bluetooth state,
 * and polling in onResume. Each of these ends in update, which reads both statuses, saves them and
 * queues a WorkManager job. The job carries the data as a JSON string and sends it once the device
 * has network. shutdown resets the stored values to Unknown, so the next comparison after init
 * sees a change.
 */
package com.belrorix.android.apis.features.permissions.repo

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.permissions.api.PermissionsApi
import com.belrorix.android.apis.features.permissions.model.MobilePermission
import com.belrorix.android.apis.features.permissions.model.PermissionsData
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.ui.permissions.PermissionManager
import com.belrorix.android.apis.ui.permissions.PermissionManager.Permission
import java.io.IOException
import org.koin.core.component.KoinComponent
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Suppress("UNUSED")
class PermissionsRepo(private val context: Context) : Repo, KoinComponent {
    companion object {
        private const val TAG = "PermissionsRepo"

        private val gson by lazy { Gson() }

        private const val PARAM_PERMISSION_DATA = "permissionData"
    }

    interface Listener {
        fun onDenied()
        fun onGranted()
    }

    private val prefs = SPrefs(context)
    private val permissionManager = PermissionManager.instance

    /**
     * Only these two are watched, and callbacks for any other Permission are ignored.
     */
    private val permissions = listOf(Permission.LOCATION, Permission.BLUETOOTH)

    private val permissionListener by lazy {
        object : PermissionManager.PermissionCallback {
            override fun denied(permission: Permission) {
                // hasChanged compares the stored value with the live one, so a callback that
                // repeats the current state sends nothing.
                if ((permission in permissions) && hasChanged(permission)) {
                    update(permission)
                }
            }

            override fun granted(permission: Permission) {
                if ((permission in permissions) && hasChanged(permission)) {
                    update(permission)
                }
            }
        }
    }

    private val btReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return

            if (
                intent.action.equals(BluetoothAdapter.ACTION_STATE_CHANGED, ignoreCase = false)
            ) {
                // A missing extra reads as Int.MIN_VALUE and falls to the empty branch, as do the
                // turning-on and turning-off states. ON and OFF call update without a hasChanged
                // check, so each settled transition is sent.
                when (
                    intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        Int.MIN_VALUE
                    )
                ) {
                    BluetoothAdapter.STATE_ON -> {
                        update(Permission.BLUETOOTH)
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        update(Permission.BLUETOOTH)
                    }

                    else -> {}
                }
            }
        }
    }

    private fun checkPermission(permission: String) = ContextCompat.checkSelfPermission(
        context, permission
    ) == PackageManager.PERMISSION_GRANTED

    /**
     * From Android Q, background location gives Always and coarse plus fine gives InUse. Below Q
     * there is no separate background grant, so coarse plus fine counts as Always. Coarse alone,
     * without fine, gives Off in both cases.
     */
    private fun get(permission: Permission): MobilePermission = when (permission) {
        Permission.LOCATION -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            when {
                checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) -> {
                    MobilePermission.Always
                }

                checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) -> {
                    MobilePermission.InUse
                }

                else -> MobilePermission.Off
            }
        } else {
            when {
                checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) -> {
                    MobilePermission.Always
                }

                else -> MobilePermission.Off
            }
        }

        // Bluetooth is reported from whether the adapter is enabled, not from a runtime
        // permission.
        Permission.BLUETOOTH -> {
            if (
                isBluetoothEnabled()
            ) {
                MobilePermission.Always
            } else {
                MobilePermission.Off
            }
        }

        else -> MobilePermission.Unknown
    }

    /**
     * A device with no Bluetooth adapter reads as disabled, so it reports Off.
     */
    private fun isBluetoothEnabled() = BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false

    /**
     * A key that was never written defaults to Unknown. get never returns Unknown for these two
     * permissions, so the first check after install or shutdown always counts as changed.
     */
    private fun restore(permission: Permission): MobilePermission = MobilePermission.fromValue(
        prefs.getInt(permission.name, MobilePermission.Unknown.value)
    )

    private fun save(permission: Permission, mPermission: MobilePermission) =
        prefs.set(permission.name, mPermission.value)

    private fun send(permissionData: PermissionsData) {
        // WorkManager Data holds only primitives and strings, so the payload is serialized to JSON
        // here and parsed back in the worker.
        val params = Data.Builder().putString(
            PARAM_PERMISSION_DATA, gson.toJson(permissionData)
        ).build()
        val constraints = Constraints.Builder().setRequiredNetworkType(
            NetworkType.CONNECTED
        ).build()
        val work = OneTimeWorkRequest.Builder(SendPermissionsDataWorker::class.java).setInputData(
            params
        ).setConstraints(
            constraints
        ).build()
        WorkManager.getInstance(context).enqueue(work)
    }

    /**
     * The statuses are compared by their stored int value, which is also the form saved in
     * preferences.
     */
    private fun hasChanged(permission: Permission) = restore(permission).value != (get(permission).value)

    /**
     * Both statuses are read and sent even when only one changed, so the server always gets a full
     * snapshot. They are saved before the job is queued, so a repeat check right away finds no
     * change.
     */
    private fun update(permission: Permission) {
        val bluetoothStatus = get(Permission.BLUETOOTH)
        val locationStatus = get(Permission.LOCATION)
        save(Permission.BLUETOOTH, bluetoothStatus)
        save(Permission.LOCATION, locationStatus)
        send(
            PermissionsData(
                PermissionsData.User(
                    ConfigurationStore.getInstance().userDetails.userId,
                    bluetoothStatus,
                    locationStatus
                )
            )
        )
    }

    override suspend fun init() {
        permissions.forEach {
            permissionManager.checkPermission(context, it, permissionListener)
        }
        context.registerReceiver(btReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    fun onResume(): Unit? {
        // Only the first changed permission is passed on, but update sends both, so one call is
        // enough. The result is null when nothing changed.
        return permissions.find { hasChanged(it) }?.let { update(it) }
    }

    override suspend fun shutdown() {
        permissionManager.unregisterCallback(permissionListener)
        // unregisterReceiver throws if the receiver is not registered, for example when shutdown
        // runs without init. The catch ignores this so the reset below still runs.
        @Suppress("TooGenericExceptionCaught", "SwallowedException")
        try {
            context.unregisterReceiver(btReceiver)
        } catch (exc: Throwable) {
        }
        // Resetting to Unknown makes the next init or onResume resend the current state.
        permissions.forEach {
            prefs.set(it.name, MobilePermission.Unknown.value)
        }
    }

    class SendPermissionsDataWorker(val context: Context, workerParams: WorkerParameters) :
        CoroutineWorker(context, workerParams) {
        /**
         * Retrofit needs a base URL that ends in a slash, hence the appended slash. The API is
         * built lazily on first use inside doWork.
         */
        private val permissionsApi by lazy {
            Retrofit.Builder().addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().setLenient().create()
                )
            ).baseUrl(
                UriComposer().composeUrl() + "/"
            ).build().create(
                PermissionsApi::class.java
            )
        }

        override suspend fun doWork(): Result {
            val permissionDataJson = inputData.getString(PARAM_PERMISSION_DATA)
            val permissionsData = gson.fromJson(permissionDataJson, PermissionsData::class.java)
            try {
                permissionsApi.set(
                    HttpTransceiver.authorizationAttributes,
                    ConfigurationStore.getInstance().orgId,
                    permissionsData
                )
            } catch (exc: IOException) {
                // An IOException ends the job with failure, so WorkManager does not retry it.
                // Other exceptions are not caught here.
                return Result.failure()
            }
            return Result.success()
        }
    }
}
