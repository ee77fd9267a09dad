/*
 * Runs a WorkManager job that fires the location watchdog's broadcast. enqueue packs the JobSpec's
 * request code, tag and request id into the work's input data under a unique name, and delays the
 * work by the window's minimum. doWork rebuilds the same broadcast PendingIntent from those values
 * and sends it to LocationWatchdogBroadcastReceiver with the GPS readout action. cancel drops
 * queued work by that same name.
 */
package com.belrorix.android.apis.utils.jobschedwrapper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.location.LocationPolicyManager
import com.belrorix.android.apis.model.location.LocationWatchdogBroadcastReceiver
import jobs.JobSpec
import java.util.concurrent.TimeUnit

/**
 * Backs up the location watchdog alarm with WorkManager: once the window opens, it sends the
 * watchdog's PendingIntent that the [JobSpec] describes, which triggers a GPS readout.
 */
class LocationPendingIntentWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val data = inputData
        // Missing keys read as 0 and a null tag, so the rebuilt intent then uses request code 0
        // and carries no tag extra.
        buildPendingIntent(
            applicationContext,
            JobSpec(data.getInt(KEY_CODE, 0), data.getString(KEY_TAG), data.getInt(KEY_REQUEST_ID, 0))
        ).send()
        // Reports success once send returns; the work is not retried.
        return Result.success()
    }

    companion object {
        private const val KEY_CODE = "RequestCode"
        private const val KEY_TAG = "Tag"
        private const val KEY_REQUEST_ID = "RequestId"

        /**
         * PendingIntents are matched on request code and intent, not on extras.
         * FLAG_UPDATE_CURRENT therefore writes this spec's request id and tag into any matching
         * one.
         */
        private fun buildPendingIntent(context: Context, spec: JobSpec): PendingIntent =
            PendingIntent.getBroadcast(
                context,
                spec.requestCode,
                Intent(context, LocationWatchdogBroadcastReceiver::class.java)
                    .setAction(CommonConsts.Actions.GPS_TRIGGER_READOUT)
                    .putExtra(LocationPolicyManager.GPS_WATCHDOG_LAMPORT_ID, spec.requestId)
                    .apply { if (spec.tag != null) putExtra("tag", spec.tag) },
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )

        /**
         * Replaces any job queued under [name]. WorkManager takes no upper bound, so the job
         * runs once [ExecutionWindow.minLatencyMs] has passed.
         */
        fun enqueue(context: Context, name: String, spec: JobSpec, window: ExecutionWindow): Operation {
            val request = OneTimeWorkRequest.Builder(LocationPendingIntentWorker::class.java)
                .setInitialDelay(window.minLatencyMs, TimeUnit.MILLISECONDS)
                .setInputData(
                    Data.Builder()
                        .putInt(KEY_CODE, spec.requestCode)
                        .putString(KEY_TAG, spec.tag)
                        .putInt(KEY_REQUEST_ID, spec.requestId)
                        .build()
                )
                .addTag(name)
                .build()
            // With REPLACE, enqueuing a name that is already queued cancels the older work. For
            // example, two enqueues under "x" leave only the second to run.
            return WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request)
        }

        /**
         * Cancels by unique name, not by the tag that enqueue also adds.
         */
        fun cancel(context: Context, name: String): Operation =
            WorkManager.getInstance(context).cancelUniqueWork(name)
    }
}
