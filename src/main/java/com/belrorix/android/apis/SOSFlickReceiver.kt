/*
 * Handles the "nowforce.sos" broadcast by trying to start or modify an escort through EscortModel,
 * for a deadline 100 units after now. If that call returns false, a one-time WorkManager job is
 * queued instead. That job posts the escort data directly to the Escort upsert endpoint. The job
 * needs a network connection, uses linear backoff, and is queued under a unique name so that only
 * one job is pending at a time.
 */
package com.belrorix.android.apis

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.panic.EscortModel
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.coroutines.launchUI
import java.util.concurrent.TimeUnit
import json.JsonObjectBuilder
import time.Clock

class SOSFlickReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        ConfigurationStore.getInstance().orgConfigs.flagCheck(CommonConsts.OrgConfigs.ENABLE_FLIC_BUTTON)

        // A user id below 1 ends handling, so no escort is started and no work is queued.
        if (ConfigurationStore.getInstance().userId < 1) {
            return
        }

        launchUI {
            val epoch_now = Clock.now()
            val escortModel = EscortModel.getInstance(context)
            // A false result from startOrModifyEscort sends the request through the background
            // worker instead.
            if (!escortModel.startOrModifyEscort(epoch_now + 100)) {
                enqueueSosWorker(context)
            }
        }
    }

    private fun enqueueSosWorker(context: Context) {
        // push a one-time work request for ono of the sos apis
        val userWorkData = Data.Builder().putLong("UserId", ConfigurationStore.getInstance().userId).build()
        val constraints: Constraints = Constraints.Builder().
        setRequiredNetworkType(NetworkType.CONNECTED).
        build()

        // The job runs only while a network is connected. On retry, the backoff grows linearly
        // from a 1000 ms base.
        val packetRequest = OneTimeWorkRequestBuilder<EscortMeSOSWorker>()
            .setInputData(userWorkData)
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                1000L,
                TimeUnit.MILLISECONDS).
            setConstraints(constraints).
            build()

        // With KEEP, a flick that arrives while this unique job is still pending or running adds
        // no second job.
        WorkManager.getInstance(context).
        enqueueUniqueWork(
            SOSFlickReceiver::class.java.simpleName,
            ExistingWorkPolicy.KEEP,
            packetRequest)
    }

    companion object {
    }

    class EscortMeSOSWorker(private val appContext: Context, workerParams: WorkerParameters):
        CoroutineWorker(appContext, workerParams) {

        companion object {
        }

        override suspend fun doWork(): Result {
            // The duration is taken from the worker's own clock when it runs, not from when the
            // flick was received.
            val activationDurationSeconds = Clock.secondsUntil(Clock.now() + 100)
            // The value falls back to the store's current user id if the input data has no
            // "UserId".
            val userId = inputData.getLong("UserId",
                ConfigurationStore.getInstance().userId)
            val apiTransceiver = HttpTransceiver()
            val uri = UriComposer().appendPath("Escort/upsert/json/#org/#org").toString()

            // make an api call
            val retcode = apiTransceiver.post(uri,
                JsonObjectBuilder("EscortData" to JsonObjectBuilder("UserId" to userId,
                    "ActivationDurationInSeconds" to activationDurationSeconds)).toString())
            // Success ends the job. A terminal failure stops it without retrying. Any other
            // outcome asks WorkManager to retry under the backoff rules.
            return if (retcode.isSuccess) {
                Result.success()
            } else if (retcode.isTerminalFailure) {
                Result.failure()
            } else {
                Result.retry()
            }
        }
    }
}
