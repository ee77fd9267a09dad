/*
 * Shows an about screen with the release name, a server row shown only in debug builds, the user's
 * name and the last successful location send time, all refreshed in onResume. Two buttons start
 * long-running work: a configuration refresh sent through ShellService, and a log report. Each
 * disables its button and shows the busy indicator until a callback restores them. The refresh
 * callback is registered with LifeCycleShell under an id kept in pendingSequenceId, and that id is
 * unsubscribed on completion and in onPause.
 */
package com.belrorix.android.apis.ui.screens

import com.sydalio.android.ViewHooks
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Process
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import app.appinfo.AppInfo
import app.databinding.AboutBinding
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.common.scheduleAlarm
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.locale.Localisation
import com.belrorix.android.apis.utils.logcat.LogCatCollector
import foreground.ForegroundTracker
import time.Clock
import java.text.DateFormat
import java.util.Locale
import kotlinx.coroutines.isActive
import strings.ResourceStrings

class AboutActivity : Activity() {
  companion object {
    fun start(context: Context) {
      val activityIntent = Intent(context, AboutActivity::class.java)
      context.startActivity(activityIntent)
    }
  }

  private lateinit var binding: AboutBinding
  /**
   * Empty until the first configuration refresh is requested. It then holds the id returned by
   * addSequenceCallback, which is later passed to removeSubscriber.
   */
  var pendingSequenceId = ""
    private set

  /**
   * When value is null or blank, the view is hidden and given the threeDashes text. A prefix of 0
   * means no label, so value "1.2" shows as "1.2". A real prefix gives "<prefix text>: 1.2".
   */
  private fun setRowText(@IdRes textId: Int, @StringRes prefix: Int, value: String?) {
    val view = findViewById<TextView>(textId)
    view.visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
    val display =
        if (value.isNullOrBlank()) ResourceStrings.getString(this, R.string.threeDashes) else value
    view.text =
        if (prefix > 0) "${ResourceStrings.getString(this, prefix)}: $display"
        else display
  }

  private fun restoreSendLogButton(button: View, activity: AboutActivity) {
    button.isEnabled = true
    activity.binding.busy.visibility = View.GONE
  }

  /**
   * The button and busy indicator are restored only while the launched coroutine is still active.
   * The subscriber is removed either way, so this sequence callback is unsubscribed once it has
   * run.
   */
  private fun launchRefresh(button: View, activity: AboutActivity) {
    launchUI {
      if (isActive) {
        button.isEnabled = true
        activity.binding.busy.visibility = View.GONE
      }
      LifeCycleShell.getInstance().stateListeners.removeSubscriber(activity.pendingSequenceId)
    }
  }

  override fun attachBaseContext(context: Context) {
    super.attachBaseContext(ViewHooks.wrapContext(context))
  }

  /**
   * Uses the application's resources once an application is attached, and the activity's own
   * resources otherwise.
   */
  override fun getResources(): Resources = application?.resources ?: super.getResources()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = AboutBinding.inflate(layoutInflater)
    setContentView(binding.root)
  }

  override fun onCreateView(name: String?, context: Context, attrs: AttributeSet): View? {
    ViewHooks.onCreateView(name, context, attrs)
    return super.onCreateView(name, context, attrs)
  }

  override fun onPause() {
    super.onPause()
    binding.busy.visibility = View.GONE
    // Drops the pending refresh subscription by its id. When no refresh was ever requested, the id
    // is still empty.
    LifeCycleShell.getInstance().stateListeners.removeSubscriber(pendingSequenceId)
  }

  fun onRefreshConfig(view: View) {
    view.isEnabled = false
    binding.busy.visibility = View.VISIBLE
    // The callback is registered and its id stored before the service is started, so the id is
    // already available when completion cleanup runs.
    pendingSequenceId =
        LifeCycleShell.addSequenceCallback(SequenceType.REFRESH_CONFIG) { launchRefresh(view, this) }

    ShellService.startWithExtras(this, ShellService.refreshConfigAction)
  }

  override fun onResume() {
    super.onResume()
    setRowText(R.id.aboutReleaseName, R.string.releaseName, AppInfo.getVersionName())
    findViewById<TextView>(R.id.aboutBuildName).text = "(2025-04-24 12:14:46.920977)"

    val configurationStore = ConfigurationStore.getInstance()
    val userDetails = configurationStore.userDetails

    val dateFormat =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault())

    val lastSendTime = LocationFacade.get(this).statistics()?.lastSuccessfulSendTime ?: -1L
    // only send times within the last 52 weeks are shown
    val timeFriendly =
        if (Clock.elapsedSince(lastSendTime) < 52 * 604800000L) dateFormat.format(lastSendTime)
        else ResourceStrings.getString(this, R.string.threeDashes)

    val serverDetails = configurationStore.serverDetails
    // Falls back to "-N/A-" when there is no uri or authority. The row is hidden unless
    // this is a debug build (AppInfo.isDebugBuild).
    val host = serverDetails.uri?.authority ?: "-N/A-"
    val shortened = if (AppInfo.isDebugBuild()) host else null
    setRowText(R.id.aboutServerText, R.string.serverZone, shortened)

    // The parentheses are always appended, so this value is never blank and the row is always
    // visible.
    setRowText(
        R.id.aboutUserName,
        R.string.userName,
        Localisation.formatName(userDetails.firstName, userDetails.lastName) +
            " (" +
            userDetails.userName +
            ")")
    // A prefix of 0 shows the time or dashes with no label.
    setRowText(R.id.aboutLastLocationSentTime, 0, timeFriendly)
  }

  fun onSendLogReport(view: View) {
    view.isEnabled = false
    binding.busy.visibility = View.VISIBLE
    // The callback re-enables the button and hides the busy indicator when sending completes.
    LogCatCollector.sendLog(
        this, LogCatCollector.SendLogType.WITH_EMAIL, { restoreSendLogButton(view, this) })
  }

  override fun onStart() {
    super.onStart()
    // Paired with activityRemoved in onStop, so each start is matched by one removal.
    ForegroundTracker.activityAdded()
  }

  override fun onStop() {
    super.onStop()
    ForegroundTracker.activityRemoved()
  }

  override fun onTouchEvent(event: MotionEvent?): Boolean {
    // a touch with five or more pointers schedules an alarm to start this screen and kills the process
    if ((event?.pointerCount ?: 0) >= 5) {
      val startAppIntent = Intent(this, AboutActivity::class.java)
      // NEW_TASK is needed because the activity is launched from an alarm, not from an existing
      // activity context.
      startAppIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

      // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is reused
      // and updated rather than a new one being created.
      val restartIntent =
          PendingIntent.getActivity(
              this,
              0,
              startAppIntent,
              PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
      // The restart fires 1000 ms after the current wall-clock time, after the process has been
      // killed.
      scheduleAlarm(this, restartIntent, System.currentTimeMillis() + 1000L)

      launchUI { Process.killProcess(Process.myPid()) }
    }

    return super.onTouchEvent(event)
  }
}
