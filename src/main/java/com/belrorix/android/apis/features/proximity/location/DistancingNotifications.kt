/*
 * Posts and cancels the app's distancing and policy system notifications, each tapping or button
 * press routed back to ShellService through a PendingIntent. Each public notify method gets a
 * NotificationCompat.Builder from getBuilder, which on Android O and later first finds or creates
 * the notification channel. It then chains calls on the private Builder wrapper and ends with
 * commit, which posts under a fixed ID. Methods sharing an ID replace each other's notification
 * rather than stacking. Most notify methods do nothing unless the injected AppStateRepository
 * reports the app as active.
 */
package com.belrorix.android.apis.features.proximity.location

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import appstate.AppStateRepository
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.proximity.location.DistancingNotificationActions.DismissNotification
import com.belrorix.android.apis.features.proximity.location.DistancingNotificationActions.ReportExposed
import com.belrorix.android.apis.lifecycle.ShellService
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import intents.PendingIntentFactory
import strings.ResourceStrings

/**
 * Holds no mutable state besides the lazily injected repository, so one instance can serve every
 * call.
 */
class DistancingNotifications : KoinComponent {
    private val appStateRepo: AppStateRepository by inject()
    /**
     * String resource IDs double as notification IDs. Cross-match and geofence notifications share
     * one, and the policy-updated and policy-removed notifications share another.
     */
    private val policyNotificationId = R.string.policyChannelDescription
    private val crossMatchNotificationId = R.string.socialDistancingChannelDescription
    private val policyChangeId = R.string.movedToPolicyName

    /**
     * Maps to the NotificationCompat priority constants. On Android O and later the channel's
     * importance governs instead, so this only affects older devices.
     */
    private enum class Priority(internal val priority: Int) {
        DEFAULT(NotificationCompat.PRIORITY_DEFAULT),
        LOW(NotificationCompat.PRIORITY_LOW),
        MIN(NotificationCompat.PRIORITY_MIN),
        HIGH(NotificationCompat.PRIORITY_HIGH),
        MAX(NotificationCompat.PRIORITY_MAX),
    }

    /**
     * An icon of 0 means the action has no icon.
     */
    private data class ActionButton(
        val caption: String,
        val pendingIntent: PendingIntent,
        @DrawableRes val icon: Int = 0
    )

    /**
     * Wraps a fresh platform builder, so each notification starts from empty settings.
     */
    private fun builder(context: Context) = Builder(getBuilder(context))

    private data class ChannelDescriptor(val channel: NotificationChannel, val channelId: String)

    /**
     * Returns null only below Android O. Otherwise it always returns a channel, reusing an
     * existing one when possible.
     */
    private fun createChannel(context: Context): ChannelDescriptor? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return null

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        /**
         * The localized channel name is also the channel ID. A locale change therefore yields a
         * different ID, and a second channel is created.
         */
        val channelId = ResourceStrings.getString(context, R.string.socialDistancingChannelName)
        /**
         * Reusing the existing channel keeps any settings the user changed on it, since importance
         * is not reapplied here.
         */
        notificationManager.notificationChannels.firstOrNull {
            it.id == channelId
        }?.let {
            return ChannelDescriptor(it, channelId)
        }

        // if not then create new channel
        val description =
            ResourceStrings.getString(context, R.string.socialDistancingChannelDescription)

        /**
         * The same string is passed as both ID and user-visible name.
         */
        val notificationChannel = NotificationChannel(
            channelId,
            channelId,
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationChannel.description = description
        notificationManager.createNotificationChannel(notificationChannel)

        return ChannelDescriptor(notificationChannel, channelId)
    }

    /**
     * Below O the channel-less constructor is used. From O on, the builder must carry the channel
     * ID or the system will not show the notification.
     */
    private fun getBuilder(context: Context): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return NotificationCompat.Builder(context)
        } else {
            val descriptor = createChannel(context)
            descriptor?.let {
                return NotificationCompat.Builder(context, it.channelId)
            } ?: run {
                throw RuntimeException("Channel issues")
            }
        }
    }

    /**
     * Fluent wrapper: every setter returns this so calls chain, and commit is the terminal step
     * that actually posts.
     */
    private class Builder(private val notificationBuilder: NotificationCompat.Builder) {
        /**
         * True lets a tap clear the notification. False makes it ongoing, so it stays until
         * dismiss cancels its ID.
         */
        fun setAutoDismiss(autoDismiss: Boolean = true): Builder {
            notificationBuilder
                .setAutoCancel(autoDismiss)
                .setOngoing(!autoDismiss)
            return this
        }

        fun setPriority(priority: Priority): Builder {
            notificationBuilder.setPriority(priority.priority)
            return this
        }

        /**
         * BigTextStyle lets the expanded notification show the whole message instead of one
         * truncated line.
         */
        fun setContent(message: String): Builder {
            notificationBuilder
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            return this
        }

        fun setContentAction(pendingIntent: PendingIntent): Builder {
            notificationBuilder.setContentIntent(pendingIntent)
            return this
        }

        /**
         * Buttons are added in argument order, and each call appends to any added earlier.
         */
        fun setButtons(vararg buttons: ActionButton): Builder {
            buttons.forEach {
                notificationBuilder.addAction(it.icon, it.caption, it.pendingIntent)
            }
            return this
        }

        fun setSmallIcon(@DrawableRes id: Int): Builder {
            notificationBuilder.setSmallIcon(id)
            return this
        }

        fun setTitle(title: String): Builder {
            notificationBuilder.setContentTitle(title)
            return this
        }

        /**
         * Posting again with an ID that is already shown replaces that notification.
         */
        fun commit(context: Context, notificationId: Int) {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.notify(
                notificationId,
                notificationBuilder.build()
            )
        }
    }

    /**
     * Cancels by ID, so passing crossMatchNotificationId removes whichever cross-match or geofence
     * notification is showing.
     */
    fun dismiss(context: Context, notificationId: Int) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    /**
     * The button always targets the cross-match ID, even when attached to the geofence
     * notification, which shares that ID.
     */
    private fun dismissActionButton(context: Context): ActionButton {
        return ActionButton(
            ResourceStrings.getString(context, R.string.cancel),
            serviceIntent(context, DismissNotification(crossMatchNotificationId))
                .let {
                    // R.string.ignore serves only as the request code, keeping this PendingIntent
                    // distinct from the report one.
                    PendingIntentFactory.create(
                        context,
                        R.string.ignore,
                        it,
                        PendingIntent.FLAG_MUTABLE
                    )
                }, 0
        )
    }

    /**
     * Builds the ReportExposed intent used for content taps and for the exposed button.
     */
    private fun openPolicyPendingIntent(context: Context) =
        serviceIntent(context, ReportExposed(crossMatchNotificationId))
            .let {
                // The request code is the sum of the literal's character codes, as in "ab" giving
                // 97 + 98 = 195. FLAG_UPDATE_CURRENT makes a re-created intent update the extras
                // of the existing PendingIntent.
                PendingIntentFactory.create(
                    context,
                    "I'm exposed".map { it.toInt() }.sum(),
                    it,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            }


    /**
     * The notification is ongoing and is posted only while the app is active. showButtons adds a
     * dismiss button and an exposed button.
     */
    fun notifyOnCrossMatch(context: Context, showButtons: Boolean) {
        if (!appStateRepo.isActive()) {
            return
        }

        builder(context)
            .setTitle(
                ResourceStrings.getString(context, R.string.crossMatchWarningTitle)
            )
            .setContent(
                ResourceStrings.getString(context, R.string.crossMatchWarningContent)
            )
            .setContentAction(openPolicyPendingIntent(context))
            .setPriority(Priority.DEFAULT)
            .setAutoDismiss(false)
            .setSmallIcon(R.drawable.running_man_notif)
            .apply {
                // The buttons are added inside apply so the chain keeps the same Builder whether
                // or not they are shown.
                if (showButtons) {
                    setButtons(
                        dismissActionButton(context),
                        ActionButton(
                            ResourceStrings.getString(context, R.string.distancingNotificationExposed),
                            openPolicyPendingIntent(context),
                            0
                        )

                    )
                }
            }
            .commit(context, crossMatchNotificationId)
    }

    /**
     * Unlike the other notify methods, this one does not check app state. It posts under the
     * cross-match ID, replacing any cross-match warning.
     */
    fun notifyOnOutOfGeoFence(context: Context, geoFenceEntryMessage: String) {
        builder(context)
            .setTitle(
                ResourceStrings.getString(context, R.string.geoFenceExitNotificationTitle)
            )
            .setContent(geoFenceEntryMessage)
            .setContentAction(openPolicyPendingIntent(context))
            .setPriority(Priority.DEFAULT)
            .setAutoDismiss(true)
            .setSmallIcon(R.drawable.running_man_notif)
            .setButtons(dismissActionButton(context))
            .commit(context, crossMatchNotificationId)
    }

    /**
     * A non-empty name selects the moved-to message. Null or empty selects the removed message,
     * which still receives name as a format argument.
     */
    fun notifyOnPolicyChange(context: Context, name: String?) {
        if (!appStateRepo.isActive()) {
            return
        }

        val message =
            if (name?.isNotEmpty() == true)
                ResourceStrings.getString(context, R.string.movedToPolicyName, name)
            else ResourceStrings.getString(context, R.string.removedFromPolicy, name)

        builder(context)
            .setTitle(
                ResourceStrings.getString(context, R.string.movedToPolicyTitle)
            )
            .setContent(message)
            .setAutoDismiss(true)
            .setContentAction(openPolicyPendingIntent(context))
            .setSmallIcon(R.drawable.ic_policy_shift_small_24)
            .setPriority(Priority.LOW)
            .commit(context, policyChangeId)
    }

    /**
     * Shares policyNotificationId with notifyOnPolicyRemoved, so whichever runs last is the one
     * shown.
     */
    fun notifyOnPolicyChanged(context: Context) {
        if (!appStateRepo.isActive()) {
            return
        }

        builder(context)
            .setTitle(
                ResourceStrings.getString(context, R.string.titlePolicyUpdate)
            )
            .setContent(
                ResourceStrings.getString(context, R.string.bodyPolicyUpdate)
            )
            .setContentAction(openPolicyPendingIntent(context))
            .setPriority(Priority.DEFAULT)
            .setAutoDismiss(true)
            .setSmallIcon(R.drawable.running_man_notif)
            .commit(context, policyNotificationId)
    }

    /**
     * Sets no content action, so tapping only clears it through auto-cancel.
     */
    fun notifyOnPolicyRemoved(context: Context) {
        if (!appStateRepo.isActive()) {
            return
        }

        builder(context)
            .setTitle(
                ResourceStrings.getString(context, R.string.titlePolicyRemove)
            )
            .setContent(
                ResourceStrings.getString(context, R.string.bodyPolicyRemoved)
            )
            .setPriority(Priority.DEFAULT)
            .setAutoDismiss(true)
            .setSmallIcon(R.drawable.running_man_notif)
            .commit(context, policyNotificationId)
    }


    /**
     * Every action goes to ShellService under one shared action string. The specific action is
     * attached through addDistancingAction.
     */
    private fun serviceIntent(context: Context, actions: DistancingNotificationActions) =
        ShellService.createIntent(context)
            .setAction("com.belrorix.android.apis.INTERSECTIONS_ACTIONS")
            .addDistancingAction(actions)
}
