/*
 * Posts, replaces and cancels the app's Android notifications, and keeps their notification
 * channels in order. Each notify method builds a NotificationCompat builder on a channel whose id
 * comes from the app_name string. It attaches service or activity PendingIntents whose request
 * codes combine a PendReq ordinal with an id, writes the legacy LED fields through setLed, and
 * posts under an id or tag/id pair that the matching cancel method reuses. The companion owns
 * channel setup, guarded by the shared enabled flag: initNotifications deletes every channel
 * except the lifecycle one and recreates the main channel once, until resetNotifications re-arms
 * it.
 */
package com.belrorix.android.apis.ui.notifications

import android.Manifest
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import app.appinfo.AppInfo
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PTTPNData
import com.belrorix.android.apis.model.pushnotifications.VerbosePNData
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.ui.screens.SplashActivity
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.utils.threading.JobManager

import app.location3.ContextualFlag
import app.math.StringHasher
import app.localization.LocalizedStrings
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.ResourceStrings
import app.http.headers.ifEmpty
import app.http.headers.ifNull
import time.Clock
import app.score.ScoreParser

/**
 * Provides simple gateway to the app notifications
 */
class NotificationsWrapper (context : Context) : KoinComponent {

  /**
   * Holds the application context rather than the caller's, so a wrapper built from an Activity
   * does not keep that Activity alive through stored pending intents and builders.
   */
  private val appContext: Context
  /**
   * Small icon chosen once at construction from the useAlternativeNotificationId boolean resource,
   * and reused by the PTT, message, incident-update and unit notifications.
   */
  private val appIcon: Int

  /**
   * Every construction calls initNotifications, but the companion's enabled flag makes only the
   * first call, or the first call after resetNotifications, delete and recreate channels.
   */
  init {
    appContext = context.applicationContext
    appIcon = getNotificationIcon(context)
    initNotifications(context)
  }

  /**
   * Resolved lazily by Koin on first access, so declaring it after the init block does not require
   * Koin to be ready during construction.
   */
  private val contextualFlag: ContextualFlag by inject()
  /**
   * Shows a notification about the SOS has finished and has returned to an online state
   */
  fun notifyBackToOnline(isSilent : Boolean) {
    // The silent path removes an already shown back-online notice instead of posting one, using
    // the same resource id as its tag.
    if(isSilent) {
      cancelNotification(R.string.backToOnline)
    } else {
      showStatusNotification(
          R.drawable.ic_back_to_online,
          R.drawable.tab_oncall_img,
          R.string.backToOnline)
    }
  }

  /**
   * Posts a plain status notice that opens the splash screen when tapped. The resolved text of
   * stringId is the tag and -255 is the id, so notices for different strings coexist, one string
   * replaces its own earlier notice, and cancelNotification can remove it given the same resource
   * id.
   */
  private fun showStatusNotification(smallIcon : Int,
                                     bigIcon : Int,
                                     stringId : Int) {

    val builder = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
        .setSmallIcon(smallIcon)
        .setAutoCancel(true)
        .setOngoing(false)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setLargeIcon(BitmapFactory.decodeResource(appContext.resources, bigIcon))
        .setContentIntent(buildSplashPendingIntent(appContext))
        .setContentTitle(ResourceStrings.getString(appContext, R.string.app_name))
        .setContentText(ResourceStrings.getString(appContext, stringId))

    val notification = builder.build()
    // Runs after build() because setLed writes fields of the built Notification object, not of the
    // builder.
    setLed(notification, pinkLed, 5000, 100)
    val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.notify(ResourceStrings.getString(appContext, stringId), -255, notification)
  }

  /**
   * Notifies that the active location is back
   */
  fun notifyBackToActiveLocation() {
    showStatusNotification(
        R.drawable.ic_back_to_online,
        R.drawable.location_green,
        R.string.backToActiveLocation)
  }

  /**
   * Attempts to notify the responder about the cancelled SOS
   */
  fun notifySosCancelled(message: PNData) : NotificationsWrapper {

    // Builds three service intents for one incident: two of type CLICK_CLOSED_SOS and one of type
    // REOPEN_CLOSED_SOS. They are separate objects, so the extras added below can differ between
    // them.
    val confirmFactory =
      NotificationIntentFactory(appContext)
    val confirmIntent =
      confirmFactory.buildActionIntent(
        NotificationIntentFactory.Type.CLICK_CLOSED_SOS,
        message.incidentId, addExtras = true)
    val dismissIntent =
      confirmFactory.buildActionIntent(
        NotificationIntentFactory.Type.CLICK_CLOSED_SOS,
        message.incidentId, addExtras = true)
    val reactivateIntent =
      confirmFactory.buildActionIntent(
        NotificationIntentFactory.Type.REOPEN_CLOSED_SOS,
        message.incidentId, addExtras = true)

    // Only confirmIntent, which backs the body tap, is marked to launch the mission. All three
    // intents carry the full push data.
    NotificationIntentFactory.apply {
      putShouldLaunchMission(confirmIntent, true)
      putPnData(confirmIntent, message)
      putPnData(dismissIntent, message)
      putPnData(reactivateIntent, message)
    }

    // Body tap uses code ACCEPT_CLOSED_SOS_AND_OPEN_APP (ordinal 9) combined with the incident id.
    // The ordinal keeps it apart from the two action codes, so FLAG_UPDATE_CURRENT does not merge
    // the three intents.
    val bodyPendingIntent =
      PendingIntent.getService(
        appContext,
        encodeRequestCode(
          PendReq.ACCEPT_CLOSED_SOS_AND_OPEN_APP, message),
        confirmIntent,
        FLAGS)

    // Request code ACCEPT_CLOSED_SOS (ordinal 7) wraps dismissIntent. This one PendingIntent backs
    // both the Confirm action and the delete intent, so swiping the notice away acts like pressing
    // Confirm.
    val confirmPendingIntent =
      PendingIntent.getService(
        appContext,
        encodeRequestCode(
          PendReq.ACCEPT_CLOSED_SOS, message),
        dismissIntent,
        FLAGS)

    // Ordinal 8 in the top byte. For incident 70000 the code is 0x08011170, distinct from the body
    // code 0x09011170 and the confirm code 0x07011170.
    val reactivatePendingIntent =
      PendingIntent.getService(
        appContext,
        encodeRequestCode(
          PendReq.REOPEN_CLOSED_SOS, message),
        reactivateIntent,
        FLAGS)

    val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val title = ResourceStrings.getString(appContext, R.string.sos_cancelled)
    val text = ResourceStrings.getString(appContext, R.string.server_stopped_sos_renew)
    val summary = ResourceStrings.getString(appContext, R.string.sos_cancelled)

    val builder = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
        .setSmallIcon(R.drawable.ic_warning_white_48dp)
        .setContentTitle(title)
        .setContentText(text)
        .setAutoCancel(true)
        .setOngoing(false)
        .setSubText(summary)
        .setSound(soundUri)
        .addAction(NotificationCompat.Action(
            R.drawable.ic_done_white_24dp,
            ResourceStrings.getString(appContext, R.string.confirm),
            confirmPendingIntent))
        .addAction(NotificationCompat.Action(
            R.drawable.ic_add_alert_white_24dp,
            ResourceStrings.getString(appContext, R.string.reactivate),
            reactivatePendingIntent))
        .setDeleteIntent(confirmPendingIntent)
        .setContentIntent(bodyPendingIntent)
        .setPriority(NotificationCompat.PRIORITY_MAX)

    val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val notification = builder.build()
    setLed(notification, greenLed, 3000, 300)
    // Posts under the fixed SOS_NOTIFICATION_ID with no tag, so a newer cancelled-SOS notice
    // replaces the previous one. cancelSosNotification and the companion's cancelSos remove it.
    notificationManager.notify(SOS_NOTIFICATION_ID, notification)
    return this
  }

  /**
   * Notifies that the active location SLA is over
   */
  fun notifySlaOver() {
    // Uses the same tag/id scheme as showStatusNotification: the resolved warning text is the tag
    // and the id is -255.
    val builder = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
        .setSmallIcon(R.drawable.ic_notifications_active_white_48px)
        .setAutoCancel(true)
        .setOngoing(false)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setContentIntent(buildSplashPendingIntent(appContext))
        .setContentTitle(ResourceStrings.getString(appContext, R.string.slaOverWarningTitle))
        .setContentText(ResourceStrings.getString(appContext, R.string.slaOverWarningText))

    val notification = builder.build()
    setLed(notification, pinkLed, 5000, 100)
    val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.notify(ResourceStrings.getString(appContext, R.string.slaOverWarningText), -255, notification)
  }

  /**
   * The nullable cast turns a missing notification service into a no-op rather than an exception.
   */
  fun cancelAll() {
    val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    nm?.cancelAll()
  }

  /**
   * Selects how notifyIncidentUpdate fills its texts. Only NEW adds the decline, en-route and
   * acknowledge actions. Only UPDATE uses the description as fallback text, while NONE, NEW and
   * UPDATE_LOCATION use the location name.
   */
  @Suppress("EnumEntryName")
  enum class IncidentUpdateType {
    NONE, NEW, UPDATE, UPDATE_LOCATION
  }

  /**
   * Its ordinal goes into the top byte of request codes built by encodeRequestCode: ordinal shl
   * 24, or'ed with the low 24 bits of incidentId. DECLINE_MISSION (3) with incident 70000 gives
   * 50331648 + 70000 = 50401648. An incidentId of -1 contributes 0xFFFFFF. Reordering or inserting
   * entries changes every code, and uniqueness holds only while incident ids fit in 24 bits.
   */
  private enum class PendReq {
    VIEW_NEW_MISSION,
    ACCEPT_MISSION,
    EN_ROUTE_MISSION,
    DECLINE_MISSION,
    VIEW_CLOSED_MISSION,
    ACKNOWLEDGE_CLOSED_MISSION,
    DISMISS_NOTIFICATION,
    ACCEPT_CLOSED_SOS,
    REOPEN_CLOSED_SOS,
    ACCEPT_CLOSED_SOS_AND_OPEN_APP,
    VIEW_NEW_MESSAGE,
    INVITATION_TO_PTT
  }

  /**
   * VOICE gets a fixed title, while TEXT shows the supplied text. The kind also decides the flag
   * passed to buildChannelIntent and is appended to the notification group key.
   */
  enum class VLMessageKind {
    VOICE, TEXT
  }

  /**
   * Wraps a ShellService intent. When handler is null the action is the literal "NullAction" and
   * no class extra is added. When a handler is given, its class name travels in "WakeyClassExtra"
   * under the wake-up action.
   */
  private fun createServicePendingIntent(context : Context,
                                         capResId: Int,
                                         handler: Class<out ShellService.WakeyWakeyListener>?) : PendingIntent {

    val intent = ShellService
        .createIntent(context)
        .setAction(if(handler != null) {
          ShellService.wakeUpAction
        } else {
          "NullAction"
        })

    if(handler != null) {
      intent.putExtra("WakeyClassExtra", handler.name)
    }

    // The caption string resource id doubles as the request code. Two actions with the same
    // caption therefore share one PendingIntent, and the later one overwrites its extras through
    // FLAG_UPDATE_CURRENT.
    val requestCode = capResId
    return PendingIntent.getService(context, requestCode, intent, FLAGS)
  }

  /**
   * Converts a descriptor action into a NotificationCompat action: the caption resource becomes
   * the localized title, and the action's handler class is wired through
   * createServicePendingIntent.
   */
  private fun buildAction(context: Context, action: NotificationDescriptor.ActionDesc) : NotificationCompat.Action {
    val title = ResourceStrings.getString(context, action.caption)
    val intent = createServicePendingIntent(context, action.caption, action.action)
    return NotificationCompat.Action.Builder(action.icon, title, intent).build()
  }

  /**
   * Value holder pairing the channel intent with the text and icon picked in notifyChannelMessage.
   * Equality compares intents with Intent.equals, not filterEquals.
   */
  class NotificationDesc(
      val intent : Intent,
      val title : String,
      val icon : Int) {

    override fun equals(other: Any?): Boolean {
      if(this === other) return true
      if(other !is NotificationDesc) return false
      if(intent != other.intent) return false
      if(title != other.title) return false
      if(icon != other.icon) return false
      return true
    }

    /**
     * Standard 31-multiplier combination. With intent hash 2, title hash 3 and icon 4 the result
     * is (2*31 + 3)*31 + 4 = 2019, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
      return ((intent.hashCode() * 31) + title.hashCode()) * 31 + icon
    }

    override fun toString(): String {
      return "Desc(intent=$intent, title=$title, icon=$icon)"
    }
  }

  private fun cancelNotification(nCode : Int) {
    val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // The tag is the string resolved now, so it matches the posted notice only if the resource
    // resolves to the same text as when it was shown.
    nm.cancel(ResourceStrings.getString(appContext, nCode), -255)
  }

  /**
   * Returns the wrapper so calls can be chained, for example cancelling and then posting.
   */
  fun cancelSosNotification() : NotificationsWrapper {
    val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nm.cancel(SOS_NOTIFICATION_ID)

    return this
  }

  fun cancelIncident(id: Long)  : NotificationsWrapper {
    val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Cancels the untagged notification whose id is the truncated incident id, the same value
    // toNotificationId yields. The incident posts from notifyNewIncident, notifyIncidentUpdate and
    // notifyMissionClosed use that id with no tag.
    nm.cancel(id.toInt())
    return this
  }

  /**
   * Attempts to notify the responder about the closed mission
   */
  fun notifyMissionClosed(message: PNData) : NotificationsWrapper {

    // Two intents of type CLOSED_MISSION: one launches the mission and backs the body tap, the
    // other carries only the data and backs the delete intent. Swiping the notice away therefore
    // acknowledges it without opening the app.
    val acceptIntentFactory =
      NotificationIntentFactory(appContext)
    val acceptIntent =
      acceptIntentFactory.buildActionIntent(
        NotificationIntentFactory.Type.CLOSED_MISSION,
        message.incidentId, addExtras = true)
    NotificationIntentFactory.putPnData(acceptIntent, message)
    NotificationIntentFactory.putShouldLaunchMission(acceptIntent, true)

    // Code VIEW_CLOSED_MISSION (ordinal 4). The acknowledge intent uses ordinal 5, so the two
    // PendingIntents stay distinct for the same incident.
    val gotoPI = PendingIntent.getService(
        appContext,
        encodeRequestCode(PendReq.VIEW_CLOSED_MISSION, message),
        acceptIntent,
        FLAGS)

    val acceptConfirmIntent = acceptIntentFactory.buildActionIntent(
      NotificationIntentFactory.Type.CLOSED_MISSION, message.incidentId, addExtras = true
    )
    NotificationIntentFactory.putPnData(acceptConfirmIntent, message)

    val acceptPI =
      PendingIntent.getService(
          appContext,
        encodeRequestCode(PendReq.ACKNOWLEDGE_CLOSED_MISSION, message),
          acceptConfirmIntent,
          FLAGS)

    // Title and body template branch on the same reason. Any reason other than the two named ones,
    // null included, falls back to the generic cancelled wording.
    val title =
      when(message.reason){
        PNData.IncidentCancellationReason.ABORTED_FROM_INCIDENT -> {
          ResourceStrings.getString(appContext, R.string.abortedFromIncident)
        }
        PNData.IncidentCancellationReason.INCIDENT_CLOSED -> {
          ResourceStrings.getString(appContext, R.string.incidentClosed)
        }
        else -> {
          ResourceStrings.getString(appContext, R.string.incidentCancelled)
        }
      }

    val template =
      when(message.reason) {
        PNData.IncidentCancellationReason.ABORTED_FROM_INCIDENT -> {
          ResourceStrings.getString(appContext, R.string.abortedFromIncidentForMissionX)
        }

        PNData.IncidentCancellationReason.INCIDENT_CLOSED -> {
          ResourceStrings.getString(appContext, R.string.incidentXClosed)
        }

        else -> {
          ResourceStrings.getString(appContext, R.string.incidentXCancelled)
        }
      }

    // String.format fills the template's placeholder with the incident id. If a template has no
    // placeholder, the extra argument is ignored and the text is used unchanged.
    val body = template.format(message.incidentId)
    // Title T for incident 1234 gives the sub-text "T 1234".
    val summary = title + " " + message.incidentId

    val builder = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
        .setSmallIcon(android.R.drawable.ic_menu_close_clear_cancel)
        .setContentTitle(title)
        .setContentText(body)
        .setAutoCancel(true)
        .setDeleteIntent(acceptPI)
        .setOngoing(false)
        .setSubText(summary)
        .setContentIntent(gotoPI)
        .setPriority(NotificationCompat.PRIORITY_MAX)

    val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Same id that notifyNewIncident and notifyIncidentUpdate use for this incident, so the closed
    // notice replaces the live incident notification instead of appearing beside it.
    val psNumber = message.toNotificationId()
    val notification = builder.build()
    setLed(notification, greenLed, 3000, 300)
    notificationManager.notify(psNumber, notification)

    return this
  }

  fun notifyPttInvitation(message: PTTPNData) : NotificationsWrapper {

    // Opens the PTT screen directly. The fragment parameters are packed into one Bundle under
    // "FragmentParamsExtra".
    val intent = IntentFactory.createScreenIntent(
        appContext, ScreenNames.PTT, 0L , true)
        .putExtra("FragmentParamsExtra", Bundle()
            .apply {
              putLong("OrgIdExtra", message.organizationId.toLong())
              // The user id comes from the stored configuration, not from the push message.
              putLong("UserIdExtra", ConfigurationStore.getInstance().userId)
              putBundle("PttInvitationExtra", message.toBundle())
            })
        .apply {
          // CLEAR_TOP removes activities above an existing PTT screen instead of stacking a second
          // one.
          addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    // Request kind in the top byte, the low bits of the current time below it
    val tag =
      (PendReq.INVITATION_TO_PTT.ordinal shl 24) or
          (Clock.nowMillis().toInt() and 0x0000FFFF)

    // The same tag serves as request code and notification id. If the current time's low 16 bits
    // are 0x1234, the tag is 0x0B001234 (ordinal 11 in the top byte). Each invitation therefore
    // gets its own notification and PendingIntent, unless two arrive when the low 16 bits
    // coincide, which recurs every 65,536 ms.
    val pIntent = PendingIntent.getActivity(appContext, tag, intent, FLAGS)
    val builder = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
        .setAutoCancel(true)
        .setOngoing(false)
        .setSmallIcon(appIcon)
        .setContentTitle(LocalizedStrings.getStringFromContextRef(R.string.app_name))
        .setContentText(LocalizedStrings.getStringFromContextRef(R.string.pttNotifYouWhereInvitedToAChatGroup, message.pttGroupName))
        .setSubText(LocalizedStrings.getStringFromContextRef(R.string.pttNotifInviationToChatGroup))
        .setContentIntent(pIntent)
        .setLocalOnly(false)
        .setPriority(NotificationCompat.PRIORITY_MAX)

    val nb = builder.build()
    val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    setLed(nb, orangeLed, 2000, 100)
    // No tag is used here, so cancelIncident or the SOS cancel methods could only clear this
    // notice if their ids happened to equal the tag.
    notificationManager.notify(tag, nb)
    return this
  }

  /**
   * Shows an incident update notification that means there're a new incident arrived
   */
  fun notifyNewIncident(message: PNData) {
    // Must run before toNotificationId below, because createMissionPendingIntent may overwrite
    // message.incidentId from slaIncidentId.
    val intent = createMissionPendingIntent(message)
    val builder = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
        .setAutoCancel(true)
        .setOngoing(false)
        .setSmallIcon(R.drawable.missionicon_monochrome)
        .setContentTitle(ResourceStrings.getString(appContext, R.string.newIncidentPopupTitle))
        .setSubText(ResourceStrings.getString(appContext, R.string.newIncidentPopupTitle))
        .setContentIntent(intent)
        .setLocalOnly(false)
        .setPriority(NotificationCompat.PRIORITY_MAX)

    val am = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // Normal ringer mode enables both vibration and sound, vibrate mode only vibration, and silent
    // mode neither.
    val isSoundEnabled = am.ringerMode == AudioManager.RINGER_MODE_NORMAL

    if (isSoundEnabled || am.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
      builder.setVibrate(ScoreParser().parseScore(" * * * o "))
    }

    // Uses the user's actual default notification sound rather than the generic default URI used
    // elsewhere.
    if (isSoundEnabled) {
      builder.setSound(
        RingtoneManager.getActualDefaultRingtoneUri(
          appContext,
          RingtoneManager.TYPE_NOTIFICATION
        )
      )
    }

    // Reflects the id swap done in createMissionPendingIntent: incidentId -1 with slaIncidentId 42
    // posts under id 42.
    val iid = message.toNotificationId()
    val n = builder.build()
    setLed(n, orangeLed, 2000, 100)
    val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.notify(iid, n)
  }

  /**
   * testId 7 gives "Messages7". cancelMessage rebuilds the same tag to remove the notice.
   */
  private fun buildMessageTag(testId: Long) = "Messages$testId"

  /**
   * Shows a pop up about new message arrived
   */
  fun notifyNewMessage(message: VerbosePNData) {
    val intent = IntentFactory.createScreenIntent(appContext, ScreenNames.MESSAGES, 0L , true)
        .putExtra("FragmentParamsExtra", Bundle()
            .apply {
              putLong("OrgIdExtra", message.orgId)
              putLong("UserIdExtra", message.userId)
              putLong("TestMessageIdExtra", message.testId)
            })

    // The request code comes from the message's incidentId, not its testId, so messages for the
    // same incident share one PendingIntent whose extras the latest message overwrites.
    val pIntent = PendingIntent.getActivity(appContext, encodeRequestCode(PendReq.VIEW_NEW_MESSAGE, message), intent, FLAGS)

    // A null, empty or whitespace-only kind name falls back to the app name. The body text on the
    // next branch follows the same rule with the new-message string.
    val title =
      if(!message.incidentKindName.isNullOrBlank())
        message.incidentKindName
      else
        ResourceStrings.getString(appContext, R.string.app_name)

    val text =
      if(!message.description.isNullOrBlank())
        message.description
      else
        ResourceStrings.getString(appContext, R.string.newMessageArrived)

    val builder = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
        .setSmallIcon(appIcon)
        .setContentTitle(title)
        .setContentText(text)
        .setAutoCancel(true)
        .setOngoing(false)
        .setSubText(ResourceStrings.getString(appContext, R.string.newMessageArrived))
        .setContentIntent(pIntent)
        .setGroup("Messages")
        .setPriority(NotificationCompat.PRIORITY_MAX)

    val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // testId truncated to Int. Combined with the per-message tag, one message replaces only its
    // own earlier notice.
    val psNumber = message.testId.toIntId()
    val nb = builder.build()
    setLed(nb, blueLed, 5000, 100)
    notificationManager.notify(buildMessageTag(message.testId), psNumber, nb)
  }

  /**
   * Shows an incident update notification
   */
  @Suppress("SIMPLIFY_BOOLEAN_WITH_CONSTANTS")
  fun notifyIncidentUpdate(message: VerbosePNData, incidentUpdateType: IncidentUpdateType, latitude: String?) {
    // Called before the builder is set up, so incidentId is already reconciled with slaIncidentId
    // when it is used for the action intents and for the notification id.
    val pendingIntent = createMissionPendingIntent(message)

    // UPDATE uses the description through ifNull with the incidentUpdated string. The other types
    // use locationDisplayedName through ifEmpty with "N/A". A non-null latitude replaces this text
    // in the content line but not in the sub-text.
    val fallbackText = if (incidentUpdateType == IncidentUpdateType.UPDATE) {
      message.description.ifNull(ResourceStrings.getString(appContext, R.string.incidentUpdated))
    } else {
      message.locationDisplayedName.ifEmpty("N/A")
    }

    val builder = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
        .setAutoCancel(true)
        .setOngoing(false)
        .setSmallIcon(appIcon)
        .setContentTitle(
          NotificationTextFormatter(appContext).buildVerboseTitle(message))
        .setContentText(latitude ?: fallbackText)
        .setSubText(message.incidentKindName + " " + fallbackText)
        .setContentIntent(pendingIntent)
        .setLocalOnly(false)
        .setPriority(NotificationCompat.PRIORITY_MAX)

    // Only brand-new incidents get response actions. Each action has its own PendReq ordinal (3,
    // 2, 1), so its PendingIntent survives alongside the others for the same incident.
    if (incidentUpdateType == IncidentUpdateType.NEW) {
      val rejectIntentFactory =
        NotificationIntentFactory(appContext)
      val acceptIntent =
        rejectIntentFactory.buildActionIntent(NotificationIntentFactory.Type.ACCEPT, message.incidentId, true)
      val enrouteIntent =
        rejectIntentFactory.buildActionIntent(NotificationIntentFactory.Type.EN_ROUTE, message.incidentId, true)
      val rejectIntent =
        rejectIntentFactory.buildActionIntent(NotificationIntentFactory.Type.REJECT, message.incidentId, true)

      builder.addAction(
          R.drawable.ic_outline_thumb_down_24px,
          ResourceStrings.getString(appContext, R.string.declineMission),
          PendingIntent.getService(
              appContext,
              encodeRequestCode(PendReq.DECLINE_MISSION, message),
              rejectIntent,
              FLAGS))
          .addAction(
              R.drawable.ic_running_man_in_black_24dp,
              ResourceStrings.getString(appContext, R.string.enRoute),
              PendingIntent.getService(
                  appContext,
                  encodeRequestCode(PendReq.EN_ROUTE_MISSION, message),
                  enrouteIntent,
                  FLAGS))
          .addAction(
              R.drawable.ic_outline_thumb_up_24px,
              ResourceStrings.getString(appContext, R.string.acknowledgeMission),
              PendingIntent.getService(
                  appContext,
                  encodeRequestCode(PendReq.ACCEPT_MISSION, message),
                  acceptIntent,
                  FLAGS))
    }

    val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Same id as notifyNewIncident and notifyMissionClosed for this incident, so each update
    // replaces the previous incident notice.
    val id = message.toNotificationId()
    val n = builder.build()
    setLed(n, orangeLed, 2000, 100)
    notificationManager.notify(id, n)
  }

  /**
   * Shows a push-to-talk channel message notification
   */
  fun notifyChannelMessage(channel: Channel, text: String?, kind: VLMessageKind, sound: Uri?) {
    // Ensures the PTT channel exists before posting to it. The sound argument takes effect only
    // when the channel is created the first time, so later calls with another sound do not change
    // it.
    createPttChannel(appContext, sound)
    val intent = NotificationIntentFactory(appContext).buildChannelIntent(channel, kind == VLMessageKind.TEXT)

    val desc = when (kind) {
      VLMessageKind.VOICE -> NotificationDesc(
          intent,
          ResourceStrings.getString(appContext, R.string.pttVoiceMessageFromGroup),
          R.drawable.ic_message_megaphone_white)
      VLMessageKind.TEXT -> NotificationDesc(
          intent,
          text.ifNull(ResourceStrings.getString(appContext, R.string.pttMessageFromGroup)),
          R.drawable.ic_chat_bubble_outline_white)
    }

    // desc.intent is the same object as intent, so these flags reach the PendingIntent built
    // below. The assignment replaces any flags buildChannelIntent had set.
    desc.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
    // One notification per channel: CRC32 of the entity id's text, so a newer message in the same
    // channel replaces the older one.
    val notificationId = StringHasher.crc32Hash(channel.entityId.toString())
    // Fixed request code 789. Channel-message PendingIntents are told apart only by their intent's
    // filter fields, and filter-equal ones have their extras overwritten by the latest message.
    val pIntent = PendingIntent.getActivity(appContext, 789, intent, FLAGS)

    // Each notice is its own group summary, in a group named by channel and kind. Channel "Alpha"
    // with TEXT gives the group "AlphaTEXT", so voice and text notices of one channel are grouped
    // separately.
    val builder = NotificationCompat.Builder(appContext, getPttChannelId(appContext))
        .setSmallIcon(desc.icon)
        .setAutoCancel(true)
        .setOngoing(false)
        .setStyle(NotificationCompat.BigTextStyle().bigText(desc.title))
        .setGroupSummary(true)
        .setVibrate(ScoreParser().parseScore(" * * "))
        .setContentIntent(pIntent)
        .setContentTitle(channel.name)
        .setContentText(desc.title)
        .setGroup(channel.name + kind.name)

    val notification = builder.build()
    setLed(notification, pinkLed, 5000, 100)
    // Uses the compat manager, whose notify takes the permission-checked path below.
    val notificationManager = NotificationManagerCompat.from(appContext)
    // On Android 13 and later, posting is skipped silently when POST_NOTIFICATIONS is not granted.
    // The PTT channel has already been created by then.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
      notificationManager.notify(notificationId, notification)
    }
  }

  /**
   * Keeps the low 32 bits: 4294967301 (2^32 + 5) becomes 5. cancelMessage and notifyNewMessage
   * both use it, so they agree.
   */
  private fun Long.toIntId() = this.toInt()

  /**
   * Writes the pre-channel LED fields directly onto a built notification. The colour is ARGB and
   * the on/off durations are in milliseconds.
   */
  private fun setLed(n : Notification, ledARGB: Int, ledOffMS: Int, ledOnMS: Int) {
    n.ledARGB = ledARGB
    n.ledOffMS = ledOffMS
    n.ledOnMS = ledOnMS
    // The OR keeps flags already set by the builder, such as auto-cancel, while enabling lights.
    n.flags = n.flags or NotificationCompat.FLAG_SHOW_LIGHTS
  }

  /**
   * Shows a notification with a html content
   */
  @Deprecated("Deprecated")
  fun showHtmlNotification(subject: String, body: String, titleResId: Int) {
    // Single-argument Html.fromHtml converts the markup to styled text for the content line.
    val text = Html.fromHtml(body)
    val builder = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
        .setSmallIcon(R.drawable.ic_notifications_active_white_48px)
        .setAutoCancel(true)
        .setOngoing(false)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setContentIntent(buildSplashPendingIntent(appContext))
        .setContentTitle(subject)
        .setContentText(text)

    val nb = builder.build()
    val nsm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    setLed(nb, pinkLed, 5000, 100)
    // Tag is the resolved title resource and id is -255, the same scheme as the status notices, so
    // a matching status string would replace this notice.
    nsm.notify(ResourceStrings.getString(appContext, titleResId), -255, nb)
  }

  /**
   * @param isEscorting Shows the escort reminder when true, cancels it otherwise
   */
  fun notifyEscort(isEscorting: Boolean, descriptor: NotificationDescriptor?) {
    // Shows or removes the escort reminder. Both branches use the reminder text as tag and
    // escoHash as id, so the cancel branch matches the posted notice.
    val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (isEscorting) {
      // The body tap targets ShellService with the descriptor's bodyClick handler. With no
      // descriptor, the intent carries "NullAction" and no handler class. Its request code is the
      // reminder's string resource id.
      val b = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
          .setSmallIcon(R.drawable.ic_notifications_active_white_48px)
          .setAutoCancel(true)
          .setOngoing(false)
          .setVibrate(ScoreParser().parseScore(" * * * - - - * * * "))
          .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
          .setContentIntent(
              createServicePendingIntent(
                  appContext,
                  R.string.makeSureYouCancelEscort,
                  descriptor?.bodyClick))
          .setContentTitle(ResourceStrings.getString(appContext, R.string.app_name))
          .setContentText(ResourceStrings.getString(appContext, R.string.makeSureYouCancelEscort))

      // Adds one action per descriptor entry in list order. A null descriptor or action list adds
      // none.
      descriptor?.actions?.forEach { action ->
        b.addAction(buildAction(appContext, action))
      }

      val notification = b.build()
      setLed(notification, pinkLed, 5000, 100)
      nm.notify(
          ResourceStrings.getString(appContext, R.string.makeSureYouCancelEscort),
          escoHash,
          notification)
    } else {
      nm.cancel(ResourceStrings.getString(appContext, R.string.makeSureYouCancelEscort), escoHash)
    }
  }

  /**
   * Posts or, when remove is true, cancels the single "UNIT" notification. A new message always
   * replaces the previous one because the id is fixed.
   */
  fun showMessage(titleText: String, bodyText: String, remove: Boolean = false) {
    val unitNotificationId = StringHasher.shiftHash("UNIT")
    val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (remove) {
      nm.cancel(unitNotificationId)
      return
    }

    // Request code 1 is constant, so every unit message shares one dashboard PendingIntent.
    val pendingIntent = PendingIntent.getActivity(
        appContext,
        1,
        IntentFactory.createScreenIntent(appContext, ScreenNames.DASHBOARD, 0L, true),
        FLAGS)

    val builder = NotificationCompat.Builder(appContext, getNotificationChannelId(appContext))
        .setSmallIcon(appIcon)
        .setContentTitle(titleText)
        .setContentText(bodyText)
        .setAutoCancel(true)
        .setOngoing(false)
        .setSubText(titleText)
        .setContentIntent(pendingIntent)
        .setPriority(NotificationCompat.PRIORITY_MAX)

    val nb = builder.build()
    setLed(nb, orangeLed, 2000, 100)
    nm.notify(unitNotificationId, nb)
  }

  /**
   * Rebuilds the tag and truncated id that notifyNewMessage used for this testId.
   */
  fun cancelMessage(id : Long) {
    val nm = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    nm.cancel(buildMessageTag(id), id.toIntId())
  }

  /**
   * Builds the notification body
   */
  private fun createMissionPendingIntent(nd: PNData) : PendingIntent {
    // The intent is created with the incident id as it was on entry, before the swap below, while
    // the bundle and request code use the reconciled value.
    val intent = IntentFactory.createScreenIntent(appContext, ScreenNames.RESPONDER, nd.incidentId, true)
    val b = Bundle()
    // -1 marks a missing incident id, so the SLA incident id is used. Otherwise the SLA id is
    // overwritten with the incident id. This mutates the caller's message, which later reads of
    // incidentId depend on.
    if(nd.incidentId == -1L) {
      nd.incidentId = nd.slaIncidentId
    } else {
      nd.slaIncidentId = nd.incidentId
    }

    b.putLong("OrgIdExtra", nd.orgId)
    b.putLong("UserIdExtra", nd.userId)
    b.putLong("IncidentIdExtra", nd.incidentId)
    b.putBundle("PnData", nd.toBundle())
    intent.putExtra("FragmentParamsExtra", b)
    intent.addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK or
        Intent.FLAG_ACTIVITY_SINGLE_TOP or
        Intent.FLAG_ACTIVITY_CLEAR_TASK)

    // VIEW_NEW_MISSION has ordinal 0, so the code is just the low 24 bits of the id: incident
    // 70000 gives 70000, and -1 would give 16777215.
    return PendingIntent.getActivity(
        appContext, encodeRequestCode(PendReq.VIEW_NEW_MISSION, nd), intent, FLAGS)
  }

  // make collision free request codes for each possible notification intents
  private fun encodeRequestCode(e: PendReq, nd: PNData) = (e.ordinal shl 24) or (nd.incidentId.toInt() and 0x00FFFFFF)
  /**
   * Truncates incidentId to Int. It is used as an untagged id, so it must agree with
   * cancelIncident's own id.toInt().
   */
  private fun PNData.toNotificationId() = this.incidentId.toInt()

  /**
   * Helper functions that are related to notifications
   */
  companion object {
    // FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code and a filter-equal
    // intent take the new extras instead of keeping stale ones. FLAG_MUTABLE allows the system to
    // fill in the intent.
    private const val FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    // Id of the untagged notification removed by cancelForeground, computed once per process.
    private val kickHash = StringHasher.shiftHash("KICK")
    // Id paired with the reminder-text tag for the escort notice.
    private val escoHash = StringHasher.shiftHash("ESCO")
    // Shared by notifySosCancelled, cancelSosNotification and cancelSos, which must all use this
    // value to address the same notice.
    private const val SOS_NOTIFICATION_ID = 5264645

    // ARGB LED colours passed to setLed. blueLed uses alpha 128 while the others are opaque.
    private val orangeLed = Color.argb(255, 255, 128, 32)
    private val greenLed = Color.argb(255, 48, 255, 0)
    private val blueLed = Color.argb(128, 64, 64, 255)
    private val pinkLed = Color.argb(255, 255, 128, 128)
    // Process-wide guard: true means the next initNotifications call will delete stale channels
    // and create the main channel. resetNotifications sets it back to true.
    private var enabled = true

    /**
     * Creates the ongoing channel for the lifecycle package
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createOngoingChannel(context: Context) {
      // Reuses the existing channel object when present, applies silence, no badge and a
      // description, then registers it. Registering an existing id updates only its name and
      // description.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelName = getOngoingChannelId(context)
        var notificationChannel = notificationManager.getNotificationChannel(channelName)

        if (notificationChannel == null) {
          notificationChannel = NotificationChannel(
              channelName,
              ResourceStrings.getString(context, R.string.app_name) +
                  "_FG",
              NotificationManager.IMPORTANCE_LOW
          )
        }
        // Do the settings and create the channel
        notificationChannel.setSound(null, null)
        notificationChannel.setShowBadge(false)
        notificationChannel.description = "Foreground service notification"

        notificationManager.createNotificationChannel(notificationChannel)
        notificationChannel.importance = NotificationManager.IMPORTANCE_LOW
      }
    }

    /**
     * Creates notification channel for our app
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(context: Context) {
      // Creates the main channel only when absent, at high importance and with no sound. An
      // existing channel's sound and importance stay as the user or system left them.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val id = getNotificationChannelId(context)

        if (notificationManager.getNotificationChannel(id) == null) {
          val channelName = ResourceStrings.getString(context, R.string.notificationsChannelName)
          val notificationChannel = NotificationChannel(
              id,
              channelName,
              NotificationManager.IMPORTANCE_HIGH
          )

          notificationChannel.setSound(null, null)
          notificationChannel.description = ""

          notificationManager.createNotificationChannel(notificationChannel)
        }
      }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createPttChannel(context: Context, sound : Uri?) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val id = getPttChannelId(context)

        // Created only when absent. A null sound yields a silent channel, and the audio attributes
        // route sound on the notification stream.
        if (notificationManager.getNotificationChannel(id) == null) {
          val channelName = ResourceStrings.getString(context, R.string.pttNotificationsChannelName)
          val notificationChannel = NotificationChannel(
              id,
              channelName,
              NotificationManager.IMPORTANCE_HIGH
          )

          val attr = AudioAttributes.Builder()
              .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
              .build()

          notificationChannel.setSound(sound, attr)
          notificationChannel.description = ""

          notificationManager.createNotificationChannel(notificationChannel)
        }
      }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun deleteStaleChannels(context: Context) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Every channel except the lifecycle one is deleted, including the main, ongoing and PTT
        // channels, which their creators recreate on demand. Because ids embed the resolved app
        // name, channels created under a different name resolution are removed here too.
        val channelId = getLifeCycleChannelId(context)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Build a list of stale channels to delete
        val toDelete = ArrayList<NotificationChannel>()
        // The list is collected first and deleted afterwards, so deletion never happens while
        // iterating the manager's channel list.
        manager.notificationChannels.forEach { nc ->
          if (nc.id != channelId) {
            toDelete += nc
          }
        }

        // A deletion that throws is skipped, so the remaining channels are still attempted.
        toDelete.forEach { nc ->
          try {
            manager.deleteNotificationChannel(nc.id)
          } catch (e: Throwable) {
            // Ignore
          }
        }
      }
    }

    // Builds, without posting, the persistent low-importance notification for the ongoing channel.
    // It cannot be swiped away, stays on the device and opens the splash screen.
    private fun buildForegroundNotification(context: Context): Notification {
      val pi = buildSplashPendingIntent(context)
      val appName = ResourceStrings.getString(context, R.string.app_name)
      // Debug builds show a distinct icon so the build type is visible in the status bar.
      val icon = if (AppInfo.isDebugBuild()) R.drawable.running_bug_notif else getNotificationIcon(context)

      val builder = NotificationCompat.Builder(context, getOngoingChannelId(context))
          .setSmallIcon(icon)
          .setAutoCancel(false)
          .setOngoing(true)
          .setContentTitle(appName)
          .setContentText(ResourceStrings.getString(context, R.string.tapToOpenTheApp))
          .setLocalOnly(true)
          .setContentIntent(pi)

      return builder.build()
    }

    // Request code -255 is shared by every splash PendingIntent, so all callers get the same
    // PendingIntent, refreshed through FLAG_UPDATE_CURRENT.
    private fun buildSplashPendingIntent(context: Context): PendingIntent {
      val splashIntent = Intent(context.applicationContext, SplashActivity::class.java)
          .apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
          }

      return PendingIntent.getActivity(context, -255, splashIntent, FLAGS)
    }

    // Channel ids append a fixed suffix to the resolved app name: an app name of "App" gives
    // "App_LifeCycleChannel". The other id helpers below follow the same pattern.
    private fun getLifeCycleChannelId(context: Context) =
        ResourceStrings.getString(context, R.string.app_name) + "_LifeCycleChannel"

    private fun getNotificationChannelId(context: Context) =
        ResourceStrings.getString(context, R.string.app_name) + "_NotificationChannel"

    // A boolean resource chooses between two small icons per build flavour or configuration.
    private fun getNotificationIcon(context : Context)
        = if (context.resources.getBoolean(R.bool.useAlternativeNotificationId))
      R.drawable.wl_app_logo_notif
    else R.drawable.running_man_notif


    private fun getOngoingChannelId(context: Context) =
        ResourceStrings.getString(context, R.string.app_name) + "_OngoingChannel"

    private fun getPttChannelId(context: Context) =
        ResourceStrings.getString(context, R.string.app_name) + "_PttChannel"

    /**
     * Resets all notifications on the UI thread which will give the OS some breathing room
     */
    fun resetNotificationsAsync(context: Context?) {
      // A null context is ignored. Otherwise the reset is queued through JobManager.runMain rather
      // than run inline.
      if (context == null) return
      JobManager.runMain { resetNotifications(context) }
    }

    /**
     * Cancels all notifications, deletes the stale channels and re-arms the channel initialization
     */
    private fun resetNotifications(c: Context) {
      val notificationManager = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

      notificationManager?.cancelAll()
      // Runs after cancelAll so no notification is still shown on a channel being deleted.
      deleteStaleChannels(c)
      // Re-arms initNotifications so the next construction or foreground request recreates the
      // main channel.
      enabled = true
    }

    /**
     * This is called at the applications first lifecycle call
     */
    fun initNotifications(context: Context) {
      // Only the first call after process start or reset does work. Later calls return
      // immediately.
      if (enabled) {
        deleteStaleChannels(context)
        createNotificationChannel(context)
        // Cleared only after the channel work finishes, so an exception above leaves the flag set
        // and a later call retries.
        enabled = false
      }
    }

    fun cancelForeground(context: Context) {
      val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // Cancels the untagged notification whose id is kickHash.
      nm.cancel(kickHash)
    }

    fun cancelSos(context: Context) {
      val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // Companion counterpart of cancelSosNotification for callers without a wrapper instance.
      nm.cancel(SOS_NOTIFICATION_ID)
    }

    /**
     * Creates a foreground notification still in sync with the previous ones
     * @return Returns a new, valid notification
     */
    fun createForegroundNotification(context: Context): Notification {
      // initNotifications runs first because its stale-channel sweep would delete the ongoing
      // channel. Creating the ongoing channel afterwards guarantees it exists when the
      // notification is built.
      initNotifications(context)
      createOngoingChannel(context)
      return buildForegroundNotification(context)
    }
  }
}
