/*
 * Reacts to any broadcast by starting the shell service with a fixed GPS readout action string,
 * and ignores the content of the received intent.
 */
package com.belrorix.android.apis.model.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belrorix.android.apis.lifecycle.ShellService

/**
 * Triggers a GPS readout through the shell service
 */
class LocationWatchdogBroadcastReceiver() : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        ShellService.startWithExtras(context, "com.belrorix.android.apis.GPS_TRIGGER_READOUT_ACTION")
    }

}
