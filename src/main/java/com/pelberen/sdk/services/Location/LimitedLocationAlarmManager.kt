/*
 * Schedules, restores and cancels an exact wake-up alarm that ends limited location sharing, and
 * LimitedLocationAlarmReceiver gets the broadcast when it fires. The end time is kept in the
 * shared DataStore under "limited_location_time" and is written on fire-and-forget IO coroutines.
 * setLimitedLocationAlarm arms the alarm and, when it falls back to a default, saves that time.
 * startLimitedLocationExistsAlarmManager reads the saved time back and announces it on the XMPP
 * bus if it is still ahead. cancelLimitedLocationAlarm builds the same PendingIntent as set
 * (request code 2222, same receiver) so the earlier alarm can be matched, then stores 0.
 */
package com.pelberen.sdk.services.Location

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey

import app.util.EventBusManager

import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.services.timeFrameService.dataStore
import com.pelberen.sdk.common.logging.Logger as SdkLogger

import kotlin.time.Duration.Companion.hours

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import limitedlocation.LimitedLocationEvent

class LimitedLocationAlarmManager {
    companion object {
        private val logger: Logger =
            LoggerFactory.getLogger("LimitedLocationAlarmManager")

        /**
         * Returns false only when the alarm call throws SecurityException, and then shows a toast
         * whose text blames battery optimization. Any other exception reaches the caller.
         */
        @SuppressLint("MissingPermission")
        fun setLimitedLocationAlarm(context: Context, limitedTimeFromExistsAlarm: Long?): Boolean {
            var res = true
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context,
                2222,
                Intent(context, LimitedLocationAlarmReceiver::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
            try {
                // A positive value is an absolute epoch-millisecond wall-clock time, not a delay.
                // It is not checked against now, so a past time fires at once. This branch does
                // not re-save it.
                if (limitedTimeFromExistsAlarm != null && limitedTimeFromExistsAlarm > 0) {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        limitedTimeFromExistsAlarm,
                        pendingIntent
                    )
                } else {
                    // No stored limit: default to one hour from now
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 1.hours.inWholeMilliseconds,
                        pendingIntent
                    )
                    // The clock is read again for the save, so the stored time can be a few
                    // milliseconds later than the scheduled one. For example, a first read of
                    // 1,000,000 schedules 4,600,000, while the second read may give 4,600,003. The
                    // write may finish after this method returns.
                    saveLimitedLocationTimeInSP(
                        System.currentTimeMillis() + 1.hours.inWholeMilliseconds,
                        context
                    )
                }
                SdkLogger.debug(logger, "Limited location sharing timer set.")
            } catch (securityException: SecurityException) {
                SdkLogger.debug(
                    logger,
                    "Failed to set Time limit for location sharing due to battery optimization."
                )
                res = false
                Toast.makeText(
                    context,
                    "Failed to set Time limit due to battery optimization",
                    Toast.LENGTH_LONG
                ).show()
            }
            return res
        }

        fun startLimitedLocationExistsAlarmManager(
            context: Context,
        ) {

            CoroutineScope(Dispatchers.IO).launch {
                // stateIn(this) suspends until the first DataStore emission, so value holds the
                // stored time. A missing key reads as 0.
                val limitedTimeFromExistsAlarm = context.dataStore.data
                    .map { preferences ->
                        preferences[longPreferencesKey("limited_location_time")] ?: 0L
                    }.stateIn(this)

                // Only an end time still in the future is announced. A stored 0, after cancel, or
                // an expired time posts nothing.
                if (limitedTimeFromExistsAlarm.value > 0 && limitedTimeFromExistsAlarm.value > System.currentTimeMillis()) {
                    EventBusManager.get(EventBusType.XMPP)
                        .post(LimitedLocationEvent(limitedTimeFromExistsAlarm.value))
                }

            }
        }

        fun cancelLimitedLocationAlarm(context: Context) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context,
                2222,
                Intent(context, LimitedLocationAlarmReceiver::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(pendingIntent)
            // Storing 0 makes later startup checks treat the limit as inactive.
            saveLimitedLocationTimeInSP(0L, context)
            SdkLogger.debug(logger, "Limited location sharing timer canceled.")
        }

        fun saveLimitedLocationTimeInSP(time: Long, context: Context) {
            // Launches the write and returns at once, so a read made straight after may still see
            // the previous value.
            CoroutineScope(Dispatchers.IO).launch {
                context.dataStore.edit { preferences ->
                    preferences[longPreferencesKey("limited_location_time")] = time
                }
            }
        }
    }
}
