/*
 * Posts and cancels the notifications for reports sent while offline, each keyed by a jobId so a
 * later failure, success or abort replaces or removes the ongoing one. Constructing the class
 * first ensures the notification channel exists. Each show method then builds a notification on
 * that channel, posts it under the jobId and plays a short default ringtone through alarm. The
 * channel is created silent, so on Android O and later the audible cue comes from alarm rather
 * than from the channel.
 */
package com.belrorix.android.apis.features.reporter.presentation

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.os.HandlerCompat
import com.belrorix.android.apis.R
import app.score.ScoreParser
import strings.ResourceStrings

@SuppressLint("RestrictedApi")
class ReportNotifications(val context: Context) {

    /**
     * This init block runs before the notificationManager property below is initialised, because
     * Kotlin runs initialisers in declaration order; that is why the channel setup fetches its own
     * NotificationManager.
     */
    init {
        buildTheNotificationChannel()
    }

    private val notificationManager = context
        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Plays the default ringtone of the given RingtoneManager type and stops it after 1000 ms
     * through a handler on the main looper, so each cue lasts about one second.
     */
    private fun alarm(type: Int) {
        RingtoneManager.getDefaultUri(type).run {
            RingtoneManager.getRingtone(context, this).apply {
                play()
                val mainThreadHandler = HandlerCompat.createAsync(context.mainLooper)
                mainThreadHandler.postDelayed({
                    stop()
                }, 1000L)
            }
        }
    }

    private fun buildTheNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelId = offlineNotificationChannelId()
            val notificationChannel = notificationManager.getNotificationChannel(channelId)
            // The channel is created only when no channel with this id exists yet, so repeated
            // construction leaves an existing one unchanged.
            notificationChannel ?: run {
                val mChannel = NotificationChannel(
                    channelId,
                    ResourceStrings.getString(context, R.string.offline),
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    setSound(null, null)
                    description = ""
                }
                notificationManager.createNotificationChannel(mChannel)
            }
        }
    }

    /**
     * The id is built from the app_name string, so every instance shares the same channel.
     */
    private fun offlineNotificationChannelId() =
        "${ResourceStrings.getString(context, R.string.app_name)}_OfflineNotificationChannel"

    /**
     * Removes the notification posted under jobId and plays the alarm ringtone.
     */
    fun abortOfflineIncidentIncident(jobId: Int) {
        notificationManager.cancel(jobId)
        alarm(RingtoneManager.TYPE_ALARM)
    }

    /**
     * Uses the alarm ringtone as the notification sound and priority 0, the default level; like
     * the success variant, it replaces whatever was posted under jobId.
     */
    fun showReportFailedNotification(jobId: Int, icon: Int, title: String, content: String) {
        val mBuilder = NotificationCompat.Builder(context, offlineNotificationChannelId())
            .setSmallIcon(icon)
            .setAutoCancel(true)
            .setPriority(0)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
            .setContentTitle(title)
            .setContentText(content)
            .setVibrate(ScoreParser().parseScore(" * * * - - - * * * "))

        val notification: Notification = mBuilder.build()
        notificationManager.cancel(jobId)
        notificationManager.notify(jobId, notification)
        alarm(RingtoneManager.TYPE_ALARM)
    }

    /**
     * Same as the failure notification, but the notification ringtone is used for both the sound
     * and the alarm cue.
     */
    fun showReportSuccessNotification(jobId: Int, icon: Int, title: String, content: String) {
        val mBuilder = NotificationCompat.Builder(context, offlineNotificationChannelId())
            .setSmallIcon(icon)
            .setAutoCancel(true)
            .setPriority(0)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentTitle(title)
            .setContentText(content)
            .setVibrate(ScoreParser().parseScore(" * * * - - - * * * "))

        val notification: Notification = mBuilder.build()
        notificationManager.cancel(jobId)
        notificationManager.notify(jobId, notification)
        alarm(RingtoneManager.TYPE_NOTIFICATION)
    }

    /**
     * Posts an ongoing, non-auto-cancelling notification that stays until something cancels jobId.
     * Its abort action and its content tap both send broadcasts to
     * OfflineReportAbortBroadcastReceiver, and the jobId request code keeps each job's
     * PendingIntents apart.
     */
    fun showSendReportOfflineNotification(jobId: Int, smallIcon: Int, title: String, content: String) {
        val cancelIntent = Intent(context, OfflineReportAbortBroadcastReceiver::class.java)
        val pendingCancelIntent  = PendingIntent.getBroadcast(context, jobId, cancelIntent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val cancelJobIntent = Intent(context, OfflineReportAbortBroadcastReceiver::class.java)
        cancelJobIntent.putExtra("jobId", jobId)
        val pendingCancelJobIntent  = PendingIntent.getBroadcast(context, jobId, cancelJobIntent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val action = NotificationCompat.Action.Builder(android.R.drawable.ic_delete, ResourceStrings.getString(context, R.string.abort), pendingCancelIntent).build()
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val mBuilder = NotificationCompat.Builder(context, offlineNotificationChannelId())
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(content)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setAutoCancel(false)
            .setOngoing(true)
            .setAutoCancel(false)
            .setSound(alarmSound)
            .addAction(action)
            .setContentIntent(pendingCancelJobIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)

        val notification: Notification = mBuilder.build()
        notificationManager.notify(jobId, notification)
        alarm(RingtoneManager.TYPE_NOTIFICATION)
    }
}
