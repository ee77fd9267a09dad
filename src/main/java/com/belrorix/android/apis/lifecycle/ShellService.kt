package com.belrorix.android.apis.lifecycle

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.location3.LocationReceiver
import app.math.StringHasher
import com.belrorix.android.apis.features.geofence.repo.GeoFenceRepo
import com.belrorix.android.apis.features.policies.model.PoliciesModel
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import com.belrorix.android.apis.model.consts.CommonConsts.Actions
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import notificationprefs.PermanentNotificationSettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The app's foreground service. Every PendingIntent and start of the app's background work comes
 * here with an action, and the service hands it on: to the LifeCycleShell sequences, to the
 * location, beacon, geofence and policy handlers, or to the WakeyWakeyListener the intent names.
 * While it runs it shows the permanent notification, unless the user turned that off.
 */
open class ShellService : Service(), KoinComponent {

    /**
     * Built by name from an intent's "WakeyClassExtra" (no-argument constructor) and given the
     * intent's extras.
     */
    interface WakeyWakeyListener {
        fun wakeyWakey(context: Context, bundle: Bundle)
    }

    private val geoFenceRepo: GeoFenceRepo by inject()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started as a foreground service, so it must go to the foreground on every start.
        showForegroundNotification()
        val action = intent?.action
        if (action == destroyAction) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        if (intent != null && action != null) handleAction(intent, action)
        return START_STICKY
    }

    private fun showForegroundNotification() {
        val notification = NotificationsWrapper.createForegroundNotification(this)
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0
        ServiceCompat.startForeground(this, foregroundId, notification, type)
        if (!PermanentNotificationSettings.isEnabled(this)) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        }
    }

    private fun handleAction(intent: Intent, action: String) {
        val shell = LifeCycleShell.getInstance()
        when (action) {
            wakeUpAction -> shell.startSequence(this, SequenceType.WAKEY_WAKEY, intent.extras)
            refreshConfigAction -> shell.startSequence(this, SequenceType.REFRESH_CONFIG)
            alarmHeartbeatAction -> shell.startSequence(this, SequenceType.ALARM_CLOCK_KEEP_ALIVE)
            pushNotificationAction -> shell.startSequence(this, SequenceType.PUSH_NOTIFICATION, intent.extras)
            logOutAction -> shell.logout(
                this,
                intent.getBooleanExtra("LogOutByKickExtra", false),
                intent.getStringExtra("LogOutReason") ?: "Unspecified",
            )
            Actions.LOCATION_READOUT, Actions.LOCATION_NO_SEND_READOUT, Actions.GPS_TRIGGER_READOUT ->
                LocationReceiver().onReceive(this, intent)
            Actions.ACTION_BEACON_READOUT -> LocationReceiver().onBeaconResult(this, intent)
            Actions.GEO_FENCE_CROSSING -> geoFenceRepo.onGeoFenceIntent(this, intent)
            Actions.INTERSECTIONS_ACTIONS -> PoliciesModel.get(this).onUserNotificationAction(intent)
            // nopAction only brings the service up and refreshes its notification.
        }
    }

    companion object {
        const val nopAction = "com.belrorix.android.apis.NOP_ACTION"
        const val wakeUpAction = "com.belrorix.android.apis.WAKE_UP_ACTION"
        const val refreshConfigAction = "com.belrorix.android.apis.REFRESH_CONFIG_ACTION"
        const val logOutAction = "com.belrorix.android.apis.LOG_OUT_ACTION"
        const val destroyAction = "com.belrorix.android.apis.DESTROY_ACTION"
        const val alarmHeartbeatAction = "com.belrorix.android.apis.ALARM_HEARTBEAT_ACTION"
        const val pushNotificationAction = "OnPushNotification"

        /**
         * The id NotificationsWrapper.cancelForeground cancels.
         */
        private val foregroundId = StringHasher.shiftHash("KICK")

        fun createIntent(context: Context): Intent = Intent(context, SimpleShellService::class.java)

        fun startWithExtras(context: Context, action: String, vararg extras: Pair<String, Any?>) =
            startOperation(context, action, bundleOf(*extras))

        fun startOperation(context: Context, action: String, extras: Bundle) {
            ContextCompat.startForegroundService(context, createIntent(context).setAction(action).putExtras(extras))
        }
    }
}
