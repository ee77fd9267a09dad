/*
 * Schedules a background SOS incident query through WorkManager and reports its outcome by an
 * app-local broadcast. getQuerySos resets a per-job attempt counter in SPrefs and enqueues a
 * QuerySosWorker keyed by the job id. On each run the worker raises that counter, calls the shared
 * SosApi, and turns the status or I/O error into success, retry or failure. Most final outcomes
 * clear the counter, and success broadcasts the incident id.
 */
package com.belrorix.android.apis.features.sos.repo

import android.content.Context
import android.content.Intent
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.sos.api.SosApi
import com.belrorix.android.apis.features.sos.model.Status
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SosRepo(private val context: Context) : Repo {
    override suspend fun init() {
    }

    override suspend fun shutdown() {
    }

    /**
     * Enqueues one query per job id; the worker waits for a connected network before it runs.
     */
    fun getQuerySos(jobId: Int, originId: String) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val data = Data.Builder()
            .putInt(PARAM_JOB_ID, jobId)
            .putString(PARAM_ORIGIN_ID, originId)
            .build()

        // Retry delays grow linearly with the attempt count, and WorkManager raises the one-second
        // value to its own minimum backoff.
        val query = OneTimeWorkRequest.Builder(QuerySosWorker::class.java)
            .setInputData(data)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.SECONDS)
            .build()

        // The counter is reset before enqueueing because REPLACE cancels any pending worker for
        // this job, and the new one must count from zero.
        SPrefs(context).set(jobId.toString(), 0)
        WorkManager.getInstance(context)
            .enqueueUniqueWork(jobId.toString(), ExistingWorkPolicy.REPLACE, query)
    }

    /**
     * Cancels every work request the app has queued with WorkManager, not only SOS queries.
     */
    fun clearAllQuerySos() {
        WorkManager.getInstance(context).cancelAllWork()
    }

    /**
     * Each execution makes one query attempt, and its result (success, retry or failure) drives
     * WorkManager's rescheduling.
     */
    class QuerySosWorker(val context: Context, val workerParams: WorkerParameters) :
            CoroutineWorker(context, workerParams) {

        private val prefs = SPrefs(context)

        /**
         * The broadcast is limited to this app's package, and the incident id extra is attached
         * only for a valid result.
         */
        private fun sendQuerySosResult(valid: Boolean, intentResult: String, sosIncidentId: Long? = null) {
            val intent = Intent(intentResult)
            intent.setPackage(context.packageName)
            if (valid) {
                intent.putExtra("sos_id_result", sosIncidentId)
            }
            context.sendBroadcast(intent)
        }

        override suspend fun doWork(): ListenableWorker.Result {
            // A missing or negative job id fails at once with a failure broadcast and touches no
            // counter.
            val jobId = workerParams.inputData.getInt(PARAM_JOB_ID, -1).takeIf { it > -1 }
                ?: return ListenableWorker.Result.failure().also {
                    sendQuerySosResult(false, "failure_query_sos_result")
                }
            val originId = workerParams.inputData.getString(PARAM_ORIGIN_ID) ?: ""
            // Attempt counter per job, reset to 0 when the query is enqueued
            val attempts = prefs.getInt(jobId.toString(), MAX_TRIES) + 1
            prefs.set(jobId.toString(), attempts)

            return try {
                val sosResponse = sosApi.getQuerySos(
                    authorization = HttpTransceiver.authorizationAttributes,
                    org = ConfigurationStore.getInstance().orgId,
                    originId = originId
                )

                sosResponse.code()

                val sosIncidentResponse = sosResponse.body()
                // During a panic the worker reports success without a broadcast and leaves the
                // counter stored.
                if (PanicModel.getInstance(context)?.isInPanic() == true) {
                    ListenableWorker.Result.success()
                } else if (sosResponse.isSuccessful) {
                    // A successful response with no body fails without a broadcast and keeps the
                    // counter.
                    if (sosIncidentResponse == null) {
                        ListenableWorker.Result.failure()
                    } else {
                        // Gson leaves the status null for missing or unknown values
                        val status: Status? = sosIncidentResponse.status
                        when (status) {
                            Status.Success -> {
                                prefs.remove(jobId.toString())
                                sendQuerySosResult(true, "success_query_sos_result", sosIncidentResponse.sosIncidentID)
                                ListenableWorker.Result.success()
                            }
                            Status.NotFound -> {
                                // Example: after a reset to 0, runs count 1 to 5. Runs 1 to 4
                                // retry, and run 5, since 5 is not below 5, broadcasts failure.
                                if (attempts < MAX_TRIES) {
                                    ListenableWorker.Result.retry()
                                } else {
                                    prefs.remove(jobId.toString())
                                    sendQuerySosResult(false, "failure_query_sos_result")
                                    ListenableWorker.Result.failure()
                                }
                            }
                            // Closed and MissingOriginId end the job on the first answer, whatever
                            // the attempt count.
                            Status.Closed, Status.MissingOriginId -> {
                                prefs.remove(jobId.toString())
                                sendQuerySosResult(false, "failure_query_sos_result")
                                ListenableWorker.Result.failure()
                            }
                            // An unmapped status fails without a broadcast and keeps the counter.
                            null -> ListenableWorker.Result.failure()
                        }
                    }
                } else {
                    // Any non-2xx HTTP reply ends the job with a failure broadcast and no retry.
                    prefs.remove(jobId.toString())
                    sendQuerySosResult(false, "failure_query_sos_result")
                    ListenableWorker.Result.failure()
                }
            } catch (e: IOException) {
                if (attempts < MAX_TRIES) {
                    ListenableWorker.Result.retry()
                } else {
                    prefs.remove(jobId.toString())
                    sendQuerySosResult(false, "failure_query_sos_result")
                    ListenableWorker.Result.failure()
                }
            } catch (e: Exception) {
                // Rethrowing cancellation lets WorkManager stop the coroutine, while other errors
                // fail without a broadcast.
                if (e is CancellationException) throw e
                prefs.remove(jobId.toString())
                ListenableWorker.Result.failure()
            }
        }

    }

    companion object {
        @Suppress("unused")
        private const val LOG_TAG = "ReporterRepo"
        const val PARAM_JOB_ID = "jobId"
        const val PARAM_ORIGIN_ID = "originId"
        const val MAX_TRIES = 5

        /**
         * One client is shared by all workers, built on first use from the configured base URL
         * with a lenient Gson parser.
         */
        private val sosApi: SosApi by lazy {
            Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .baseUrl(UriComposer().composeUrl() + "/")
                .build()
                .create(SosApi::class.java)
        }
    }
}
