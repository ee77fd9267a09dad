/*
 * Fetches the user's update list from a remote API and caches its first entry, and queues a
 * two-step WorkManager chain that reports one chosen update. sendUserUpdate serializes the record
 * to JSON as work input. The first worker runs only on a connected network: it builds a report
 * from the user id, optional text, last location and stored field records, posts it, then swaps
 * the matching item in the cached list. The second worker then clears the field record repo. Both
 * workers share the lazily built Gson and API client in the companion object and read ids from
 * ConfigurationStore.
 */
package com.belrorix.android.apis.features.updates.repo

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.work.CoroutineWorker
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.dynamic_uu.repo.FieldRecordDeprecatedRepo
import com.belrorix.android.apis.features.updates.api.UserUpdateApi
import com.belrorix.android.apis.features.updates.model.UserUpdateReport
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.resource.Resource
import mapping.toFieldValues
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import time.Clock

class UserUpdateRepoRemote(val context: Context) {

    suspend fun getUserUpdates() : List<UserUpdate> {
        // Only the first entry of items is cached and returned. A null or empty items list gives
        // an empty result.
        return userUpdateApi
            .getUserUpdates(
                HttpTransceiver.authorizationAttributes,
                ConfigurationStore.getInstance().orgId,
                ConfigurationStore.getInstance().userId )
            .items?.firstOrNull().also {
                // it is null here when items is null or empty, and is passed to the cache as it
                // is.
                ConfigurationStore.getInstance().setDynamicStatusesData(context, it, true)
            }?.items ?: emptyList()
    }

    fun sendUserUpdate(record: UserUpdate): LiveData<Resource<Boolean>> {
        val data = Data.Builder()
            .putString(PARAM_STATUS_RECORD, gson.toJson(record))
            .build()
        // Only the send step gets the network constraint; the cleanup step runs without one.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val sendUserUpdateWork = OneTimeWorkRequestBuilder<SendUserUpdateWorker>()
            .setInputData(data)
            .setConstraints(constraints)
            .build()
        // Cleanup gets the same input but never reads it. Because it is chained with then, it runs
        // only after the send worker succeeds.
        val cleanupDatabase = OneTimeWorkRequestBuilder<CleanupDatabaseWorker>()
            .setInputData(data)
            .build()
        val workManager = WorkManager.getInstance(context)
        val operationState = workManager.beginWith(sendUserUpdateWork)
            .then(cleanupDatabase)
            .enqueue()
            .state
        // The state tracks the enqueue operation, not the workers, so SUCCESS means the chain was
        // queued, not that the update reached the server.
        return operationState.map { state -> mapper(state) }
    }

    // Maps the state of the enqueued work chain to a resource
    private fun mapper(state: Operation.State): Resource<Boolean> {
        return when (state) {
            is Operation.State.IN_PROGRESS -> {
                Resource.loading(false)
            }
            is Operation.State.SUCCESS -> {
                Resource.success(true)
            }
            is Operation.State.FAILURE -> {
                // The failure text comes from the state's toString, and the data is false.
                Resource.error(state.toString(), false)
            }
            else -> {
                Resource.loading(false)
            }
        }
    }

    class SendUserUpdateWorker(val context: Context, workerParams: WorkerParameters)
        : CoroutineWorker(context, workerParams), KoinComponent {

        private val fieldRecordRepo : FieldRecordDeprecatedRepo by inject()
        override suspend fun doWork(): Result {
            val updateRecord = inputData.getString(PARAM_STATUS_RECORD)
            // Decoded with the same shared Gson that encoded the record in sendUserUpdate.
            val updateStatus = gson.fromJson(updateRecord, UserUpdate::class.java)

            val userUpdateReport = UserUpdateReport(
                ConfigurationStore.getInstance().userId,
                updateStatus.id)

            updateStatus.userText?.let {
                // Empty text is not copied, so the report keeps whatever userText it was built
                // with.
                if (it.isNotEmpty()) userUpdateReport.userText = it
            }

            LocationFacade.get(context)
                .blockingRequestLocation(CommonConsts.Behaviour.TIMEOUT_FOR_BLOCKING_LOCATION_REQUEST)?.let { lastLocation ->
                    userUpdateReport.lat = lastLocation.latitude
                    userUpdateReport.lng = lastLocation.longitude
                    // The age is clamped at zero, so a fix stamped ahead of the clock, giving an
                    // elapsed value of -200, is stored as 0.
                    userUpdateReport.locationAge =
                        (Clock.elapsedSince(lastLocation.time)).coerceAtLeast(0)
                    // Accuracy is truncated, not rounded. For example, 12.8 becomes 12.
                    userUpdateReport.accuracy = lastLocation.accuracy.toInt()
                }

            // Records are looked up by the update's template id, and the dynamic fields section is
            // attached only when some exist.
            val fieldRecords = fieldRecordRepo.get(updateStatus.templateId)
            if (fieldRecords.isNotEmpty()) {
                val fieldValues = toFieldValues(fieldRecords)
                userUpdateReport.dynamicFieldsSection = UserUpdateReport.DynamicFieldsSection(fieldValues)
            }

            userUpdateApi.setUserUpdate(
                HttpTransceiver.authorizationAttributes,
                ConfigurationStore.getInstance().orgId,
                userUpdateReport)

            //update local status record
            ConfigurationStore.getInstance().userUpdatesData
                ?.items?.map {
                    // The item with the matching id is replaced by the sent record, and the order
                    // and other items are kept. If there is no cached data or no item list,
                    // nothing is written back.
                    if (it.id == updateStatus.id) updateStatus else it
                }
                ?.let { updatedItems ->
                    val updatedUserUpdates = UserUpdates(items = updatedItems)
                    ConfigurationStore.getInstance().setDynamicStatusesData(
                        context,
                        updatedUserUpdates,
                        true)
                }

            return Result.success()
        }
    }

    class CleanupDatabaseWorker(context: Context, workerParams: WorkerParameters)
        : CoroutineWorker(context, workerParams),  KoinComponent  {
        private val fieldRecordRepo : FieldRecordDeprecatedRepo by inject()
        override suspend fun doWork(): Result {
            // Clears every field record, not just those for the sent template.
            fieldRecordRepo.clear()

            return Result.success()
        }
    }

    companion object {

        private const val PARAM_STATUS_RECORD = "StatusRecord"
        private val gson by lazy { Gson() }
        /**
         * The client is created on first use. The trailing slash is appended because Retrofit
         * requires a base URL that ends in "/".
         */
        private val userUpdateApi by lazy {
            val gsonUserUpdateRecord = GsonBuilder().create()
            val builder = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gsonUserUpdateRecord))
                .baseUrl(UriComposer().composeUrl() + "/")
                .build()
            builder.create(UserUpdateApi::class.java)
        }
    }
}
