/*
 * Schedules and cancels one auto-logout alarm that broadcasts to AutoLogoutAlarmReceiver. Both
 * companion methods build the same broadcast PendingIntent, so cancelTimer finds the alarm
 * startTimer set, and a later startTimer replaces a pending one. A null context makes either call
 * do nothing.
 */
package app.receivers

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.widget.Toast
import com.pelberen.sdk.common.logging.Logger
import com.pelberen.sdk.receivers.AutoLogoutAlarmReceiver
import org.slf4j.LoggerFactory

class AutoLogoutTimer {

    companion object {

        private val logger: org.slf4j.Logger = LoggerFactory.getLogger("GpsLocationManager")

        @SuppressLint("MissingPermission")
        fun startTimer(context: Context?, timerInterval: Long) {
            if (context != null) {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val alarmIntent = Intent(context, AutoLogoutAlarmReceiver::class.java)
                // Request code 5555 and the same receiver Intent must match those in cancelTimer,
                // or cancel would not find this alarm.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    5555,
                    alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )

                try {
                    // Fires timerInterval milliseconds from now on the since-boot clock, waking
                    // the device and allowed while idle; for example 300000 fires five minutes
                    // later.
                    am.setAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + timerInterval,
                        pendingIntent
                    )
                    Logger.debug(logger, "Auto logout timer set.")
                } catch (e: SecurityException) {
                    // On SecurityException no alarm is set; the failure is logged and shown to the
                    // user as a long toast.
                    Logger.debug(logger, "Failed to set Auto logout timer due to battery optimization.")
                    Toast.makeText(
                        context,
                        "Failed to set Auto logout timer due to battery optimization",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

        fun cancelTimer(context: Context?) {
            if (context != null) {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val alarmIntent = Intent(context, AutoLogoutAlarmReceiver::class.java)
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    5555,
                    alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                am.cancel(pendingIntent)
                Logger.debug(logger, "Auto logout timer canceled.")
            }
        }
    }
}
