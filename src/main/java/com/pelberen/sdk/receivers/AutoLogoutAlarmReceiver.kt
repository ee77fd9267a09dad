/*
 * Turns a system broadcast into an AutoLogoutEvent on the general event bus, so that bus's
 * subscribers carry out the logout.
 */
package com.pelberen.sdk.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.util.EventBusManager

import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.common.logging.Logger as SdkLogger

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import sipevents.AutoLogoutEvent

class AutoLogoutAlarmReceiver : BroadcastReceiver() {
    /**
     * Output from this receiver is logged under the "GpsLocationManager" logger name.
     */
    private val logger: Logger = LoggerFactory.getLogger("GpsLocationManager")

    override fun onReceive(context: Context, intent: Intent) {
        SdkLogger.debug(logger, "onReceive: ")
        // Every delivery posts one new event, whatever the intent's action or extras.
        EventBusManager.get(EventBusType.GENERAL).post(AutoLogoutEvent())
    }
}
