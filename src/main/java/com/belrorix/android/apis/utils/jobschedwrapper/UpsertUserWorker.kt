package com.belrorix.android.apis.utils.jobschedwrapper

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.utils.logcat.Log
import java.util.concurrent.TimeUnit

/**
 * Delivers a user upsert that failed in the foreground: posts the payload to the url once a
 * network is there, and retries with backoff until the server accepts it.
 */
class UpsertUserWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val url = inputData.getString(KEY_URL) ?: return Result.failure()
        val payload = inputData.getString(KEY_PAYLOAD)
        val retcode = HttpTransceiver().post(url, payload)
        if (retcode.isSuccess) return Result.success()
        Log.logWarning(LOG_TAG, "Upsert failed (${inputData.getString(KEY_DESCRIPTION)}), retrying later")
        return Result.retry()
    }

    companion object {
        private const val LOG_TAG = "UpsertUserWorker"
        private const val KEY_URL = "Url"
        private const val KEY_PAYLOAD = "Payload"
        private const val KEY_DESCRIPTION = "Description"

        /**
         * @param tag the caller's tag, to find or cancel its jobs
         * @param description what the request is about, for the log
         */
        fun enqueueUpsert(
            context: Context,
            url: String,
            payload: String,
            tag: String,
            description: String?,
        ): Operation {
            val request = OneTimeWorkRequest.Builder(UpsertUserWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .setInputData(
                    Data.Builder()
                        .putString(KEY_URL, url)
                        .putString(KEY_PAYLOAD, payload)
                        .putString(KEY_DESCRIPTION, description)
                        .build()
                )
                .addTag(tag)
                .build()
            return WorkManager.getInstance(context).enqueue(request)
        }
    }
}
