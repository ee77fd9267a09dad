/*
 * Turns a fired time-frame alarm into a TimeFrameMarker posted on the GENERAL event bus, without
 * reading the intent's contents.
 */
package com.pelberen.sdk.services.timeFrameService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.pelberen.sdk.models.EventBusType
import app.util.EventBusManager

class TimeFrameAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        EventBusManager.get(EventBusType.GENERAL).post(TimeFrameMarker())
    }
}
