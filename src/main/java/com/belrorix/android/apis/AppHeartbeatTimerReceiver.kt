/*
 * Schedules or cancels a repeating wake-up alarm and, each time that alarm fires, asks
 * ShellService to start with the heartbeat action. scheduleHeartbeat stores the period in a
 * companion field and registers a PendingIntent that targets this receiver. onReceive reads that
 * stored period and then posts sendHeartbeat through JobManager.postMain. The PendingIntent is
 * built the same way for both scheduling and cancelling, so a cancel matches the alarm that was
 * set.
 */
package com.belrorix.android.apis

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.utils.threading.JobManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import time.Clock

/**
 * A null period means no heartbeat is wanted.
 */
private typealias DurationMs = Long?

/**
 * Receives the repeating heartbeat alarm and forwards it to [ShellService].
 */
class AppHeartbeatTimerReceiver: BroadcastReceiver() {

    companion object {
        /**
         * Held only in process memory, so it starts again as null whenever the process is
         * recreated, even if the system alarm is still registered.
         */
        private var heartbeatTime: DurationMs = null

        private fun sendHeartbeat(context: Context) {
            ShellService.startWithExtras(context, ShellService.alarmHeartbeatAction)
        }

        /**
         * A non-null period replaces any earlier alarm, because FLAG_UPDATE_CURRENT reuses the
         * same request code, action and target. A null period cancels it.
         */
        fun scheduleHeartbeat(context: Context, durationMs: DurationMs) {
            heartbeatTime = durationMs
            val startServiceIntent = Intent(context.applicationContext, AppHeartbeatTimerReceiver::class.java)
                .setAction(AppHeartbeatTimerReceiver.ACTION_HEARTBEAT_TIMER_BROADCAST)
            val pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            val alarmManager =  context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            if (durationMs != null) {
                val period = durationMs
                // The first alarm is one minute from now. For example, if now is 1,000,000 ms, the
                // first trigger is 1,060,000 ms. After that it repeats roughly every period; the
                // system may shift inexact repeats.
                val firstTriggerEpochMs = 60L * 1000L  + Clock.now()
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstTriggerEpochMs, period, pendingIntent)
            } else {
                alarmManager.cancel(pendingIntent)
            }
        }

        private const val REQUEST_CODE: Int = 0x3232
        const val ACTION_HEARTBEAT_TIMER_BROADCAST: String = "com.belrorix.android.apis.HEARTBEAT_BROADCAST_ACTION"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val heartbeat = heartbeatTime
        val nextHeartbeatTxt = if (heartbeat == null) { "_null" }
                                else {
                                    val nextTime = Clock.now() + heartbeat
                                    val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date(nextTime))
                                    sdf.toString()
                                }

        // Starting the service goes through JobManager.postMain instead of being called directly
        // from onReceive.
        JobManager.postMain { sendHeartbeat(context) }
    }
}
