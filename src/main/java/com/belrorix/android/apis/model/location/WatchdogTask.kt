/*
 * A timer task that sends its PendingIntent only while its lamportId still equals the manager's
 * current watchdogRequestId. Once that id has changed, older tasks do nothing.
 */
package com.belrorix.android.apis.model.location

import android.app.PendingIntent

import java.util.TimerTask

internal class WatchdogTask(
    private val lamportId: Int,
    private val locationPolicyManager: LocationPolicyManager,
    private val pendingIntent: PendingIntent
) : TimerTask() {
    override fun run() {
        if (lamportId == locationPolicyManager.watchdogRequestId.get()) pendingIntent.send()
    }
}
