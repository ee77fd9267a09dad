/*
 * Handles the abort broadcast from offline-report notifications by cancelling the notification for
 * the intent's jobId and sounding the alarm.
 */
package com.belrorix.android.apis.features.reporter.presentation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class OfflineReportAbortBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing extra yields -1, which is ignored.
        intent?.getIntExtra("jobId", -1)?.let { jobId ->
            if (jobId > -1)
                context?.let {
                    ReportNotifications(it).abortOfflineIncidentIncident(jobId)
                }

        }
    }
}
