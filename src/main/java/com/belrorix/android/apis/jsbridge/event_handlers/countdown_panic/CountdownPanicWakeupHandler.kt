/*
 * Handles a shell-service wakeup for the countdown panic flow by the bundle's reason string: a
 * warning reason shows the first warning, an SOS reason schedules warnings.
 */
package com.belrorix.android.apis.jsbridge.event_handlers.countdown_panic

import android.content.Context
import android.os.Bundle

import com.belrorix.android.apis.lifecycle.ShellService

class CountdownPanicWakeupHandler : ShellService.WakeyWakeyListener {
  override fun wakeyWakey(context: Context, bundle: Bundle) {
    // A missing key or any other reason matches no branch, so the wakeup does nothing.
    when (bundle.getString("CountdownSosWakeupReason")) {
      "WARNING" -> {
        CountDownPanicHandler.showWarning(context, CountDownPanicHandler.WarningState.FIRST_WARNING)
      }
      "SOS" -> {
        CountDownPanicHandler.getInstance().scheduleWarnings(context)
      }
    }
  }
}
