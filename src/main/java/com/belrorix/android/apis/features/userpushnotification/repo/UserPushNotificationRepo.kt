/*
 * Queues a background job that marks the current mobile user's push notifications as old and read
 * on the server. clearAllPushNotification builds a one-time WorkManager request that carries the
 * CLEAR worker type as an int ordinal and needs a connected network. PushNotificationWorker.doWork
 * reads that ordinal back and runs clearUserPushNotification. That method fetches the user's
 * notification list, then posts one update per item in a single batch. Org and user ids come from
 * ConfigurationStore, and the authorization header from HttpTransceiver, when the job runs. init
 * and shutdown do nothing.
 */
package com.belrorix.android.apis.features.userpushnotification.repo

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.userpushnotification.api.UserPushNotificationApi
import com.belrorix.android.apis.features.userpushnotification.model.UpdatePushNotification
import com.belrorix.android.apis.features.userpushnotification.model.UserUpdatePushNotifications
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver

class UserPushNotificationRepo(val context: Context) : Repo {

    companion object {
        private const val LOG_TAG = "UserPushNotificationRepo"
        /**
         * Input-data key whose value is a WorkerType ordinal, so reordering the enum entries
         * changes what already enqueued requests mean.
         */
        private const val PARAM_WORKER_TYPE = "worker_type"
    }

    override suspend fun init() {
    }

    override suspend fun shutdown() {
    }

    /**
     * UNKNOWN is the fallback when the key is absent, and it makes doWork report failure.
     */
    enum class WorkerType {
        CLEAR,
        UNKNOWN
    }

    class PushNotificationWorker(
        val context: Context,
        private val userPushNotificationApi: UserPushNotificationApi,
        workerParams: WorkerParameters
    ) : CoroutineWorker(context, workerParams) {

        /**
         * A failed fetch returns failure rather than retry, so WorkManager does not run this
         * request again.
         */
        private suspend fun clearUserPushNotification(): Result {
            val result = try {
                userPushNotificationApi.getUserPushNotification(
                    authorization = HttpTransceiver.authorizationAttributes,
                    org = ConfigurationStore.getInstance().orgId,
                    mobileUserId = ConfigurationStore.getInstance().userDetails.userId
                )
            } catch (e: Throwable) {
                return Result.failure()
            }

            return try {
                // Each update copies the item's Id but takes the org and mobile ids from the
                // response rather than from ConfigurationStore.
                val toUpdate = ArrayList<UpdatePushNotification>(result.pushNotificationList.size)
                result.pushNotificationList.forEach { pushNotification ->
                    toUpdate.add(
                        UpdatePushNotification(
                            Id = pushNotification.Id,
                            orgId = result.orgId,
                            mobileUserId = result.mobileId,
                            isOldNotification = true,
                            isReadNotification = true
                        )
                    )
                }
                // An empty list skips the update call and still counts as success.
                if (toUpdate.isNotEmpty()) {
                    userPushNotificationApi.updateUserPushNotifications(
                        authorization = HttpTransceiver.authorizationAttributes,
                        org = ConfigurationStore.getInstance().orgId,
                        userUpdatePushNotifications = UserUpdatePushNotifications(toUpdate)
                    )
                }
                Result.success()
            } catch (e: Throwable) {
                Result.failure()
            }
        }

        override suspend fun doWork(): Result {
            // A missing key yields the UNKNOWN ordinal, which falls to the failure branch.
            val type =
                inputData.getInt(PARAM_WORKER_TYPE, WorkerType.UNKNOWN.ordinal)

            return when (type) {
                WorkerType.CLEAR.ordinal -> clearUserPushNotification()
                else -> Result.failure()
            }
        }
    }

    fun clearAllPushNotification() {
        val dataBuilder =
            Data.Builder().putInt(PARAM_WORKER_TYPE, WorkerType.CLEAR.ordinal).build()

        // The CONNECTED constraint holds the job until a network is available instead of failing
        // offline.
        val constraintBuilder =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        val request =
            OneTimeWorkRequest.Builder(PushNotificationWorker::class.java)
                .setInputData(dataBuilder)
                .setConstraints(constraintBuilder)
                .build()

        val workManager = WorkManager.getInstance(context)
        // The work is not unique, so every call enqueues a separate request.
        workManager.enqueue(request)
    }
}
