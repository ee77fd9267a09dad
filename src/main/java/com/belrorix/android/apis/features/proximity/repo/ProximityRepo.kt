/*
 * Queues email messages for background delivery and sends them to the proximity API. sendEmail
 * builds an EmailMsg from the stored user details, flattens it to one string, and enqueues a
 * one-time WorkManager request. SendEmailMsgWorker later reads that string back and posts it with
 * authorization attributes, org id and user id. The Retrofit client lives in the companion and is
 * shared by the repo and every worker.
 */
package com.belrorix.android.apis.features.proximity.repo

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.proximity.api.ProximityApi
import com.belrorix.android.apis.features.proximity.model.EmailMsg
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ProximityRepo(val context: Context) : Repo {
    companion object {
        /**
         * Created lazily on the first send; the base URL gets a trailing slash because Retrofit
         * rejects base URLs that do not end in /.
         */
        private val proximityApi: ProximityApi by lazy {
            Retrofit.Builder().addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().setLenient().create()
                )
            ).baseUrl(UriComposer().composeUrl() + "/")
                .build()
                .create(ProximityApi::class.java)
        }

        /**
         * Input-data key that links the enqueued string to what the worker reads.
         */
        private const val PARAM_BODY = "body"

    }

    override suspend fun init() {
    }

    override suspend fun shutdown() {
    }

    /**
     * Returns false without enqueuing when the stored email is null or empty; true means only that
     * work was queued, not that mail was delivered.
     */
    fun sendEmail(subject: String, content: String): Boolean {
        val cStore = ConfigurationStore.getInstance()
        val userDetails = cStore.userDetails
        if (userDetails.email.isNullOrEmpty()) {
            return false
        }

        sendEmail(
            EmailMsg(
                userDetails.userId,
                userDetails.email ?: "Undefined email",
                subject,
                content
            )
        )
        return true
    }

    fun sendEmail(emailMsg: EmailMsg) {

        //define input data
        val data = Data.Builder()
            .putString(PARAM_BODY, emailMsg.toString())
            .build()

        // The worker stays pending until a network connection exists.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val sendEmailMsgWorker = OneTimeWorkRequest.Builder(SendEmailMsgWorker::class.java)
            .setInputData(data)
            .setConstraints(constraints)
            .build()

        val wm = WorkManager.getInstance(context)
        wm.enqueue(sendEmailMsgWorker)
    }

    class SendEmailMsgWorker(
        val context: Context,
        workerParams: WorkerParameters
    ) : CoroutineWorker(context, workerParams) {
        override suspend fun doWork(): Result {
            val body = inputData.getString(PARAM_BODY) ?: "No message body"
            return try {
                proximityApi.sendEmailMsg(
                    HttpTransceiver.authorizationAttributes,
                    ConfigurationStore.getInstance().orgId,
                    ConfigurationStore.getInstance().userDetails.userId,
                    body
                )
                Result.success()
            } catch (ex: Exception) {
                Result.failure()
            }
        }
    }
}
