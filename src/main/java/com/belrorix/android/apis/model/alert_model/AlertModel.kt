package com.belrorix.android.apis.model.alert_model

import android.content.Context
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PushIncidentBehaviourRules
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import time.Clock
import timers.SnoozeTimer
import java.lang.ref.WeakReference
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicBoolean
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AlertModel private constructor() : KoinComponent {


    private val notificationWrapper : NotificationsWrapper by inject()

    private val alarmSetOn = ConcurrentHashMap<Long,Long>()
    private val isInitialised = AtomicBoolean(false)
    private var contextRef : WeakReference<Context>? = null
    private var alarmInterfaceRef : WeakReference<AlarmInterface>? = null
    private var expirationManager: IncidentExpirationManager? = null
    private val scheduledDingJobs = ConcurrentSkipListSet<Long>()

    private var lastScheduledDing = 0L
    private var dingTimer : SnoozeTimer? = null


    private fun getContext(): Context? = contextRef?.get()

    private var alarmTimePeriod: Long = 30000L

    fun setAlarmTimePeriod(alarmTimePeriodSec: Long) {
        // Seconds to milliseconds: 30 gives 30000.
        alarmTimePeriod = alarmTimePeriodSec * 1000
    }

    private var alarmTimer : SnoozeTimer? = null


    fun initIfNotAlready(context: Context):AlertModel {
        // Initialisation runs once until shutdown resets the flag.
        if (isInitialised.compareAndSet(false, true)) {
            // Only the application context is kept, weakly, so getContext can return null.
            contextRef = WeakReference(context.applicationContext)
            expirationManager = IncidentExpirationManager(context)
        }
        return this
    }

    fun setAlarmInterface(alarmInterface: AlarmInterface) : AlertModel {
        alarmInterfaceRef = WeakReference(alarmInterface)
        return this
    }

    private fun callTheAlarmCallback(soundId: AlertSoundType) {
        // If the alarm interface has been collected, nothing plays.
        alarmInterfaceRef?.get()?.let {
            if (soundId != AlertSoundType.SILENCE) it.playSound(soundId)
            else it.silence()
        }

    }

    /**
     * returns true if we successfully unscheduled a future ding
     */
    fun stopNaggingAboutMessage(messageId:Long): Boolean {
        // Returns false when the id was not pending. Once the set is empty, the ding timer stops
        // itself on its next run.
        return scheduledDingJobs.remove(messageId) // remove iff present
    }

    fun ding(type: AlertSoundType) {
        alarmInterfaceRef?.get()?.playSound(type)
    }


    /**
     * if priority < 1 then a message dings once right away
     * otherwise a message keeps nagging you every alarmTimePeriod until it is unscheduled
     * or an hour has passed since the last scheduled message
     */
    @Synchronized
    private fun messageDing(messageId: Long, priority: Int) {
        if (priority < 1) {
            ding(AlertSoundType.NEW_MESSAGE)
        } else {
            ding(AlertSoundType.NEW_MESSAGE_P1)
            // A duplicate id has already dinged once above, but it does not reset the one-hour
            // window below.
            if (scheduledDingJobs.add(messageId)) {// add iff absent
                // if the ding timer is not scheduled, queue it up
                if (dingTimer == null || !dingTimer!!.isRunning()) {
                    // Repeats only for periods up to one hour. Outside that range the message is
                    // still recorded as pending, but no timer re-dings it.
                    if (alarmTimePeriod in 0..3600000) { // some time limit
                        dingTimer = SnoozeTimer().apply {
                            schedule(RepeatingDingTimerTask(), alarmTimePeriod, alarmTimePeriod)
                        }

                    }
                }
                // The repeating task stops once an hour has passed since this timestamp.
                lastScheduledDing = Clock.now()
            }
        }
    }

    @Synchronized
    private fun killTheDingTimer() {
        dingTimer?.kill()
        dingTimer = null
    }

    /**
     * This is the callback for [IncidentExpirationManager.register]. Unless the alarm should just end,
     * the incident's notification is cancelled.
     */
    private fun onExpiration(whatHappened: IncidentExpirationManager.Event, incidentId: Long) {
        if (whatHappened != IncidentExpirationManager.Event.ALARM_SHOULD_END) {
            notificationWrapper.cancelIncident(incidentId)
        }
    }

    @Synchronized
    private fun setAlarmOn(incidentId: Long,priority: Int) {
        // putIfAbsent keeps the first alarm's timestamp, so repeated alarms for the same incident
        // are timed from that first one, not from the latest.
        val prevAlarmForSameIncident= alarmSetOn.putIfAbsent(incidentId,System.currentTimeMillis())

        val minIntervalBetweenAlarmsOfSameIncidentExpired =
            (prevAlarmForSameIncident == null) || (Clock.secondsSince(prevAlarmForSameIncident) >= MIN_INTERVAL_SEC_BETWEEN_ALARMS_OF_SAME_INCIDENT)

        if (minIntervalBetweenAlarmsOfSameIncidentExpired) {
            callTheAlarmCallback(AlertSoundType.forIncidentPriority(priority))
            // Cancel the previous repeating alarm before replacing it, so only one alarm timer is
            // ever live.
            alarmTimer?.kill()
            alarmTimer = SnoozeTimer().apply {
                // Between 10 s and 6 h the alarm repeats every period, first after period + 1 s
                // (30000 gives 31000, then every 30000). Otherwise it sounds only once, after
                // max(period, 1000) + 1000 ms (5000 gives 6000).
                if (alarmTimePeriod in 10000..21600000) { // some time limit
                    schedule(RepeatingAlarmTimerTask(), alarmTimePeriod + ALARM_GRACE_PERIOD, alarmTimePeriod)
                } else {
                    schedule(RepeatingAlarmTimerTask(), alarmTimePeriod.coerceAtLeast(ALARM_GRACE_PERIOD.toLong()) + ALARM_GRACE_PERIOD)
                }
            }
        }
    }

    @Synchronized
    fun turnAlarmOff(): Boolean {
        // Cleanup and the silence callback happen only when an alarm was on. The return value says
        // whether one was.
        val hadAlarmOn = alarmSetOn.isNotEmpty()
        alarmSetOn.clear()
        return hadAlarmOn.also{
            if (it) {
                expirationManager?.clean()
                alarmTimer?.kill()
                alarmTimer = null
                callTheAlarmCallback(AlertSoundType.SILENCE)
            }
        }
    }


    fun onPushNotification(pnData: PNData) {
        with(pnData) {
            when (pnData.operationId) {
                103, 104  -> {
                    // Only a manual status update turns the alarm off. The update ding plays
                    // either way.
                    if (pnData.updateType==PNData.UpdateType.MANUAL_STATUS) {
                        turnAlarmOff()
                    }
                    ding(AlertSoundType.INCIDENT_UPDATED)
                }
                110, 310 -> {
                    expirationManager?.removeIncident(incidentId)
                    turnAlarmOff()
                    ding(AlertSoundType.INCIDENT_CLOSED)
                }
                102 -> {
                    expirationManager?.addIncident(incidentId, timeLeft)
                    with(expirationManager) {
                        this?.register { whatHappened, incidentId -> onExpiration(whatHappened, incidentId) }
                    }

                    // do not start the alarm for quiet incidents.
                    if(!PushIncidentBehaviourRules.instance.has(incidentId,PushIncidentBehaviourRules.Rules.NO_NOTIFICATION)){
                        setAlarmOn(incidentId,priority)
                    }
                }
                120 ->   {
                    messageDing( testId, testPriority)
                }
            }
        }
    }

    /**
     * call this method to shutdown the expiration manager and the timers, clear the scheduled dings,
     * and turn the alarm off.
     */
    @Synchronized
    fun shutdown() {
        expirationManager?.shutdown()
        scheduledDingJobs.clear()
        killTheDingTimer()
        turnAlarmOff()
        // Clearing the flag lets initIfNotAlready build a new expiration manager.
        isInitialised.set(false)
    }

    private inner class RepeatingDingTimerTask: TimerTask() {

        internal var lastTimerExpirationTs = 0L

        override fun run() {
            // while messages are pending and the last one was scheduled less than an hour ago, ding() the user again.
            // otherwise shut the timer down.
            if (scheduledDingJobs.isNotEmpty() && Clock.millisSince(lastScheduledDing) <= 60000L*60) {
                ding(AlertSoundType.NEW_MESSAGE_SNOOZING)
                lastTimerExpirationTs = Clock.now()
            }else {
                // Runs on the timer thread and locks this model, like the @Synchronized callers.
                killTheDingTimer()
            }
        }
    }


    private inner class RepeatingAlarmTimerTask: TimerTask() {

        override fun run() {
            // while the last incident alarm has not expired, sound the snoozing alarm again.
            // otherwise turn the alarm off.
            if (System.currentTimeMillis() < (expirationManager?.lastIncidentAlarmExpiration() ?: 0L)) {
                callTheAlarmCallback(AlertSoundType.NEW_INCIDENT_SNOOZING)
            }else {
                turnAlarmOff()
            }
        }
    }

    companion object {

        private const val LOG_TAG = "AlertModel"

        private const val MIN_INTERVAL_SEC_BETWEEN_ALARMS_OF_SAME_INCIDENT = 3 // seconds, compared against the time since the incident's first alarm

        private const val ALARM_GRACE_PERIOD = 1000 // ms added to the delay of the first repeated alarm

        /**
         * By default lazy initialises under a lock, so every thread gets the same instance.
         */
        val instance : AlertModel by lazy { AlertModel() }
    }
}
