/*
 * Relays the limited-location alarm broadcast as a LimitedLocationAlarmEvent on the general event
 * bus. The intent is not inspected, so every delivery posts one event.
 */
package com.pelberen.sdk.services.Location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.util.EventBusManager

import com.pelberen.sdk.models.EventBusType

import app.alarm.LimitedLocationAlarmEvent

class LimitedLocationAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        EventBusManager.get(EventBusType.GENERAL).post(LimitedLocationAlarmEvent())
    }
}
