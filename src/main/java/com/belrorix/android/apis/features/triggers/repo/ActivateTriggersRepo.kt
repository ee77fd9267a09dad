/*
 * Queues trigger activation as background work. The request is serialized to JSON in WorkManager
 * input data, and a worker started once a network is connected decodes it and posts it through
 * Retrofit. The caller gets LiveData of the enqueue operation's state mapped to a Resource, not
 * the server's answer. Gson and the API client sit in the companion object, so the worker, which
 * WorkManager constructs itself, reaches them without a repo instance.
 */
package com.belrorix.android.apis.features.triggers.repo

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.work.CoroutineWorker
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.triggers.api.ActivateTriggersApi
import com.belrorix.android.apis.features.triggers.model.ActivateTriggersRequest
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.resource.Resource
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Contains all data management for the ActivateTriggers API
 */
internal class ActivateTriggersRepo(context: Context) : Repo {

    class ActivateTriggersWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

        override suspend fun doWork(): Result {
            // The JSON is written by activateTriggers under PARAM_ACTIVATE_TRIGGERS; a missing
            // string makes fromJson return null, and the !! below then throws.
            val request = gson.fromJson(inputData.getString(PARAM_ACTIVATE_TRIGGERS), ActivateTriggersRequest::class.java)
            // The response is never inspected, so any reply that decodes counts as success; a
            // thrown exception ends doWork before success is returned.
            activateTriggersApi.activateTriggers(
                HttpTransceiver.authorizationAttributes,
                ConfigurationStore.getInstance().orgId,
                request!!
            )
            return Result.success()
        }
    }

    /**
     * Enqueues the activation request as work that runs once the network is connected
     *
     * @return State of the enqueued work mapped to a [Resource]
     */
    fun activateTriggers(context: Context, activateTriggersRequest: ActivateTriggersRequest): LiveData<Resource<Boolean>> {
        val inputData = Data.Builder().putString(PARAM_ACTIVATE_TRIGGERS, gson.toJson(activateTriggersRequest)).build()
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // WorkManager holds this one-time request until the connectivity constraint is met.
        val work = OneTimeWorkRequestBuilder<ActivateTriggersWorker>().setInputData(inputData).setConstraints(constraints).build()
        // The state tracks the enqueue Operation, so SUCCESS means the work was queued, not that
        // the server accepted the triggers.
        val liveData = WorkManager.getInstance(context).beginWith(work).enqueue().state
        return liveData.map { mapper(it!!) }
    }

    override suspend fun shutdown() {
    }

    override suspend fun init() {
    }

    /**
     * FAILURE carries the state's text as its message; IN_PROGRESS and any other state report
     * loading with false.
     */
    private fun mapper(state: Operation.State): Resource<Boolean> {
        return when (state) {
            is Operation.State.SUCCESS -> Resource.success(true)
            is Operation.State.IN_PROGRESS -> Resource.loading(false)
            is Operation.State.FAILURE -> Resource.error(state.toString(), false)
            else -> Resource.loading(false)
        }
    }

    companion object {
        private const val PARAM_ACTIVATE_TRIGGERS = "ActivateTriggers"

        /**
         * One Gson writes the input data and reads it back in the worker; it is created on first
         * use.
         */
        private val gson by lazy {
            Gson()
        }

        /**
         * Built on first use; the appended slash is needed because Retrofit requires a base URL
         * ending in one.
         */
        private val activateTriggersApi: ActivateTriggersApi by lazy {
            Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .baseUrl(UriComposer().composeUrl() + "/")
                .build()
                .create(ActivateTriggersApi::class.java)
        }

        private const val TAG = "ActivateTriggersRepo"
    }
}
