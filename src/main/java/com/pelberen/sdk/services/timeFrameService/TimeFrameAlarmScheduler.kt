/*
 * Sets and cancels one exact wall-clock alarm through AlarmManager, both under request code 1111.
 * Scheduling again with a matching intent replaces the pending alarm.
 */
package com.pelberen.sdk.services.timeFrameService

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast

class TimeFrameAlarmScheduler {
    companion object {
        fun cancelAlarm(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling reaches only an alarm whose intent matches this one under
            // Intent.filterEquals (target class, action, data, type and categories, with extras
            // ignored), so scheduled intents must target TimeFrameAlarmReceiver with no action or
            // data.
            val alarmPendingIntent = Intent(context, TimeFrameAlarmReceiver::class.java)
            val pendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    1111,
                    alarmPendingIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            alarmManager.cancel(pendingIntent)
        }


        @SuppressLint("MissingPermission")
        fun scheduleAlarm(
            context: Context,
            timeInMillis: Long,
            intent: Intent
        ): Boolean {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    1111,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            return try {
                // RTC_WAKEUP fires at the given epoch milliseconds and wakes the device, even
                // while it is idle.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    timeInMillis,
                    pendingIntent
                )
                true
            } catch (e: SecurityException) {
                Toast.makeText(
                    context,
                    "Failed to set Time frame due to battery optimization",
                    Toast.LENGTH_LONG
                ).show()
                false
            }
        }
    }
}
