/*
 * Keeps weekly time frames in a local database and applies them to the user's presence and audio
 * routing. Each frame is reduced to start and end offsets within a week (day index plus hours and
 * minutes), and the frames active right now decide Do Not Disturb presence and whether audio goes
 * to the default source. After applying, one alarm is scheduled for the next start or end
 * boundary, and applying again cancels the previous alarm first. start must run after context is
 * set and before anything else, because until then the DAO is null and every DAO call silently
 * does nothing.
 */
package com.pelberen.sdk.services.timeFrameService

import android.content.Context
import android.content.Intent
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import app.core.SoundManager
import app.login.UserSettingsSyncManager
import app.util.EventBusManager
import com.google.gson.Gson
import com.pelberen.sdk.common.logging.Logger
import com.pelberen.sdk.models.AudioSource
import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.models.FrameType
import com.pelberen.sdk.models.TimeFrame
import com.pelberen.sdk.models.presence.PresenceType
import com.pelberen.sdk.services.xmpp.XmppService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.first
import org.greenrobot.eventbus.Subscribe
import org.slf4j.LoggerFactory
import sdk.core.PelbeRenSdk
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

open class TimeFrameService {
    private val logger = LoggerFactory.getLogger("TimeFrameService")
    private var dbHelper: TimeFrameDbHelper? = null
    private var timeFrameDao: TimeFrameDao? = null

    lateinit var xmppService: XmppService
    lateinit var soundManager: SoundManager
    lateinit var context: Context
    lateinit var pelbeRenSdk: PelbeRenSdk
    lateinit var userSettingSyncManager: UserSettingsSyncManager

    /**
     * Returns milliseconds from currentMs to the nearest frame boundary, with both values measured
     * from the start of the week. A boundary exactly equal to currentMs gives a diff of 0 and is
     * skipped. For example, at Tuesday 10:00 (208,800,000) with one frame on day 1 from 09:00 to
     * 17:00 (118,800,000 to 147,600,000), both boundaries have passed, so the wrap branch returns
     * 604,800,000 - 208,800,000 + 118,800,000 = 514,800,000, which is next Monday 09:00.
     */
    private suspend fun getMillisecondsToNextEvent(currentMs: Long): Long {
        val timestamps: MutableList<Long> = mutableListOf()
        getTimeFrames()?.forEach { timeFrame ->
            if (timeFrame.fromDay != null) {
                timestamps.add(
                    (timeFrame.fromDay!!.days.inWholeMilliseconds + timeFrame.fromHour.hours.inWholeMilliseconds + timeFrame.fromMinute.minutes.inWholeMilliseconds).toLong()
                )
                timestamps.add(
                    (timeFrame.toDay!!.days.inWholeMilliseconds + timeFrame.toHour.hours.inWholeMilliseconds + timeFrame.toMinute.minutes.inWholeMilliseconds).toLong()
                )
            }else {
                timeFrame.selectedDays?.forEach {
                    timestamps.add(
                        (it.days.inWholeMilliseconds + timeFrame.fromHour.hours.inWholeMilliseconds + timeFrame.fromMinute.minutes.inWholeMilliseconds).toLong()
                    )
                    timestamps.add(
                        (it.days.inWholeMilliseconds + timeFrame.toHour.hours.inWholeMilliseconds + timeFrame.toMinute.minutes.inWholeMilliseconds).toLong()
                    )
                }
            }
        }

        // Returning 0 tells applyTimeFrames to schedule no alarm.
        if (timestamps.isEmpty()) return 0L

        val sorted = timestamps.sorted()
        for (t in sorted) {
            val diff = t - currentMs
            if (diff > 0) return diff
        }

        // No event left this week: wrap around to the next week
        return 7.days.inWholeMilliseconds - currentMs + (timestamps.minOrNull() ?: 0)
    }

    private fun applyTimeFrames() {
        GlobalScope.launch(Dispatchers.Main) {
            TimeFrameAlarmScheduler.cancelAlarm(context)

            val now = Calendar.getInstance()
            // Despite its name, this holds DAY_OF_WEEK minus one, so Sunday is 0, matching the day
            // indexes stored in frames.
            val currentYear = now.get(Calendar.DAY_OF_WEEK) - 1
            val currentHour = now.get(Calendar.HOUR_OF_DAY)
            val currentMinute = now.get(Calendar.MINUTE)
            val currentSeconds = now.get(Calendar.SECOND)

            // Seconds are included so that a boundary in the current minute counts as passed once
            // it has begun. At 09:00:30, a 09:00 start gives a diff of -30,000 and is skipped.
            val currentTimeMs = (currentYear.days.inWholeMilliseconds + currentHour.hours.inWholeMilliseconds + currentMinute.minutes.inWholeMilliseconds + (currentSeconds.seconds.inWholeMilliseconds))

            withContext(Dispatchers.IO) {
                val busy = timeFrameDao?.isFrameActive(currentYear,currentHour,currentMinute,FrameType.Busy)
                val earpiece = timeFrameDao?.isFrameActive(currentYear,currentHour,currentMinute,FrameType.Earpiece)

                Logger.debug(logger, "applyTimeFrames: busy - $busy, earpiece - $earpiece")

                val audioSource = context.dataStore.data
                    .map { preferences -> preferences[intPreferencesKey("last_audio_source")] ?: 3 } // Observe last_audio_source value
                    .first() // Read the current value once

                // In offline mode, presence is left untouched; only audio routing is applied.
                if (!pelbeRenSdk.isOfflineMode) {
                    if (busy != null && busy) pelbeRenSdk.setPresenceType(PresenceType.Dnd)
                    else pelbeRenSdk.setPresenceType(PresenceType.Connected)
                }

                // Outside an earpiece frame, the source saved by saveLastAudioSource is restored,
                // and 3 is used when none was ever saved.
                if (earpiece != null && earpiece) soundManager.switchToDefaultSource(false)
                else soundManager.applyAudioSource(AudioSource.fromValue(audioSource), false)

                val delayMs = getMillisecondsToNextEvent(currentTimeMs)
                if (delayMs > 0) {
                    withContext(Dispatchers.Main){
                        // The offset is relative to the week, but the alarm needs wall-clock time,
                        // so it is added to the current epoch time. If scheduling fails, all
                        // frames are marked inactive, which reapplies them and syncs.
                        val success = TimeFrameAlarmScheduler.scheduleAlarm(context, System.currentTimeMillis() + delayMs, Intent(
                            context, TimeFrameAlarmReceiver::class.java
                        )
                        )
                        if (success) Logger.debug(logger, "applyTimeFrames: Next event at ${SimpleDateFormat("EEE dd/MM/yy HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis() + delayMs))}")
                        else updateActiveStateForAllTimeFrames(false)
                    }
                } else {
                    Logger.debug(logger,"applyTimeFrames: No active frames")
                }
            }
        }
    }

    /**
     * An empty list neither clears stored frames nor reapplies them.
     */
    fun saveTimeFrames(timeFrames: List<TimeFrame>){
        if(timeFrames.isEmpty()) return
        timeFrameDao?.insertAll(timeFrames)
        applyTimeFrames()
    }

    fun start() {
        dbHelper = TimeFrameDbHelper.getDatabase(context)
        timeFrameDao = dbHelper?.timeFrameDao()
        EventBusManager.registerTypes(this, EventBusType.GENERAL)
    }

    suspend fun getTimeFrames(): List<TimeFrame>? {
        return timeFrameDao?.getAll()
    }

    /**
     * Reads frames synchronously via getAllNow, unlike the suspending getTimeFrames.
     */
    fun getTimeFramesJson(): String{
        val gson = Gson()
        return gson.toJson(timeFrameDao?.getAllNow()?.toTypedArray(), Array<TimeFrame>::class.java)
    }

    fun refresh(){
        applyTimeFrames()
    }

    /**
     * The alarm is cancelled right away, while the frame deletion runs later on the IO dispatcher.
     */
    fun stop(){
        TimeFrameAlarmScheduler.cancelAlarm(context)
        GlobalScope.launch(Dispatchers.IO) {
            timeFrameDao?.deleteAll()
        }
    }

    /**
     * Received only after start has registered this object on the event bus.
     */
    @Subscribe
    fun onEvent(event: TimeFrameMarker) {
        applyTimeFrames()
    }

    /**
     * The active flag is written before applyTimeFrames runs, so that reapplying and syncing see
     * the new state.
     */
    suspend fun updateActiveStateForAllTimeFrames(active: Boolean){
        withContext(Dispatchers.IO) {
            timeFrameDao?.updateAllActive(active)
        }
        applyTimeFrames()
        userSettingSyncManager.syncTimeFrames()
    }

    companion object {
        fun saveLastAudioSource(
            audioSource: AudioSource,
            context: Context,
        ) {
            // Runs on a new scope without being awaited, so a read made right after this call can
            // still see the old value.
            CoroutineScope(Dispatchers.IO).launch {
                context.dataStore.edit { preferences ->
                    preferences[intPreferencesKey("last_audio_source")] = audioSource.get()
                }
            }
        }
    }
}
