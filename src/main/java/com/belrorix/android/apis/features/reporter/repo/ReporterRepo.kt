/*
 * Fetches reporter data from a Retrofit API and sends incident reports, caching points of
 * interest, incident types and form fields in memory. Online reports go straight to the API.
 * Offline reports are serialized into WorkManager input data and queued as unique work. A nested
 * worker sends each queued report, keeps a per-job try counter in SPrefs and shows a success or
 * failure notification. The repo and the worker share one lazily built API client and one Gson
 * from the companion object, and the worker reads back the data keys the repo wrote.
 */
package com.belrorix.android.apis.features.reporter.repo

import android.content.Context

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

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.model.FormKeys
import com.belrorix.android.apis.features.reporter.api.ReporterApi
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.model.CallCenterData
import com.belrorix.android.apis.features.reporter.model.IncidentReportRequest
import com.belrorix.android.apis.features.reporter.model.IncidentReportResponse
import com.belrorix.android.apis.features.reporter.model.IncidentType
import com.belrorix.android.apis.features.reporter.model.LegacyOrganizationsConfig
import com.belrorix.android.apis.features.reporter.presentation.ReportNotifications
import com.belrorix.android.apis.features.reporter.utils.formatTimestamp
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer

import app.date.IsoDateUtils
import strings.ResourceStrings

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.core.component.KoinComponent

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds three unsynchronized in-memory caches that live as long as this instance, and reaches the
 * API through the companion's shared client.
 */
class ReporterRepo(
        val context: Context,
) : Repo, KoinComponent {

    /**
     * Used only to bound fieldRecordsCache; the other caches have no size limit.
     */
    private val MAX_CACHE_SIZE = 5
    private val poiCacheList = ArrayList<AddressResult>()
    private val incidentTypeCache = ArrayList<IncidentType>()
    /**
     * Maps each form key set to its reset field list, and is emptied as a whole when it grows too
     * large.
     */
    private val fieldRecordsCache: MutableMap<FormKeys, List<FieldRecord>> = LinkedHashMap()

    /**
     * Returns the live backing list rather than a copy, so callers see later refills by getPOIs.
     */
    val poiCache get() = poiCacheList

    fun clearCachedFormFields() = fieldRecordsCache.clear()

    fun getCachedFieldRecords(formKeys: FormKeys): List<FieldRecord>? = fieldRecordsCache[formKeys]

    /**
     * Passes longitude before latitude, the reverse of this method's parameter order; either
     * coordinate may be null.
     */
    suspend fun getCallCenterData(
            lat: Double? = null,
            lng: Double? = null
    ): CallCenterData =
            reporterApi.getCallCenterData(
                    HttpTransceiver.authorizationAttributes,
                    ConfigurationStore.getInstance().orgId,
                    ConfigurationStore.getInstance().userId,
                    lng,
                    lat
            )

    /**
     * Takes the response's value, or null, and tags a non-null result as a POI from the Poi
     * source.
     */
    suspend fun getClosestPOI(longitude: Double, latitude: Double): AddressResult? =
            reporterApi.getClosestPOI(
                    HttpTransceiver.authorizationAttributes,
                    ConfigurationStore.getInstance().orgId,
                    longitude,
                    latitude
            ).value?.apply {
                type = AddressResult.Type.POI
                source = AddressResult.Source.Poi
            }

    /**
     * Returns cached fields for formKeys when present, or fetches them, resets their values and
     * caches them.
     */
    suspend fun getFormFields(formKeys: FormKeys): List<FieldRecord> {
        fieldRecordsCache[formKeys]?.let { return@getFormFields it }

        val fieldRecords =
                reporterApi.getFormFields(
                        HttpTransceiver.authorizationAttributes,
                        ConfigurationStore.getInstance().orgId,
                        formKeys.templateId,
                        formKeys.objectId,
                        formKeys.objectType
                )

        // Mark all fields as mandatoryPresented and reset their selected values
        val resetFormFields = fieldRecords.map { formField ->
            formField.apply {
                formField.templateId = templateId
                formField.isMandatoryPresented = true
                // Copies each field's own id into its fieldValue.
                fieldValue.id = id
                // Only non-null selections are cleared to an empty string; a null selection stays
                // null.
                if (fieldValue.selectedValues != null) {
                    fieldValue.selectedValues = ""
                }
            }
        }

        // The cache is cleared only when it already holds more than 5 entries. With 5 entries the
        // next insert makes 6, and the insert after that clears it and leaves 1, so it never holds
        // more than 6.
        if (fieldRecordsCache.size > MAX_CACHE_SIZE) clearCachedFormFields()
        fieldRecordsCache[formKeys] = resetFormFields

        // apply returns its receiver, so these are the same objects as resetFormFields and the
        // caller also gets the reset values.
        return fieldRecords
    }

    suspend fun getIncidentTypes(): List<IncidentType> {
        // Incident types are cached after the first fetch and served from the cache afterwards
        if (incidentTypeCache.isNotEmpty()) return incidentTypeCache

        val cache =
                reporterApi.getIncidentTypes(
                        HttpTransceiver.authorizationAttributes,
                        ConfigurationStore.getInstance().orgId,
                        ConfigurationStore.getInstance().userId
                )
        // An empty response leaves the cache empty, so the next call fetches again.
        incidentTypeCache.addAll(cache)

        return cache
    }

    suspend fun getOrganizationsConfigurations(): List<LegacyOrganizationsConfig> =
            reporterApi.getOrganizationsConfigurations(
                    HttpTransceiver.authorizationAttributes,
                    ConfigurationStore.getInstance().orgId
            )

    /**
     * Returns the first entry of the response's pois, tagged as a POI, or null when the list is
     * empty.
     */
    suspend fun getPOI(poiId: Long): AddressResult? =
            reporterApi.getPOI(
                            HttpTransceiver.authorizationAttributes,
                            ConfigurationStore.getInstance().orgId,
                            poiId
                    )
                    .pois
                    .firstOrNull()
                    ?.apply {
                        type = AddressResult.Type.POI
                        source = AddressResult.Source.Poi
                    }

    suspend fun getPOIs(): List<AddressResult> {
        // As with incident types, an empty fetch leaves the cache empty and the next call fetches
        // again; at most LIMIT records are requested.
        if (poiCacheList.isNotEmpty()) return poiCacheList
        reporterApi
                .getPOIs(
                        HttpTransceiver.authorizationAttributes,
                        ConfigurationStore.getInstance().orgId,
                        LIMIT
                )
                .let { poiList ->
                    poiCacheList.clear()
                    poiList.forEach {
                        it.apply {
                            source = AddressResult.Source.Poi
                            type = AddressResult.Type.POI
                        }
                    }
                    poiCacheList.addAll(poiList)
                }

        return poiCacheList
    }

    override suspend fun init() {}

    /**
     * Sends the report at once, with no queueing or retry; failures reach the caller.
     */
    suspend fun reportIncident(incidentReportRequest: IncidentReportRequest): IncidentReportResponse =
            reporterApi.reportIncident(
                    HttpTransceiver.authorizationAttributes,
                    ConfigurationStore.getInstance().orgId,
                    incidentReportRequest
            )

    /**
     * Queues the report for delivery once a network connection is available, using jobId as both
     * the unique work name and the try-counter key.
     */
    fun reportIncidentOffline(
            jobId: Int,
            timestamp: Long,
            incidentTypeText: String,
            incidentReportRequest: IncidentReportRequest
    ) {

        // Mark the report as offline and stamp its creation time
        incidentReportRequest.incidentDetailsSection.incidentDetailsData.let {
            // These fields are set before serialization below, so the queued JSON carries the
            // offline flag and the ISO UTC creation time.
            it.isOffline = true
            it.createdTimestamp = IsoDateUtils.formatIsoUtc(timestamp)
        }

        // The raw timestamp and incidentTypeText are stored beside the JSON so the worker can
        // build notification text without parsing the request.
        val workData: Data =
                Data.Builder()
                        .putString(
                                PARAM_INCIDENT_REQUEST_DATA,
                                gson.toJson(incidentReportRequest)
                        )
                        .putInt(PARAM_JOB_ID, jobId)
                        .putLong(
                                PARAM_INCIDENT_TIME,
                                timestamp
                        )
                        .putString(PARAM_INCIDENT_TYPE, incidentTypeText)
                        .build()

        // The work does not run until some network connection is available.
        val constraints: Constraints =
                Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()

        // Each retry() from the worker is rescheduled with linear backoff based on 2 seconds.
        val savedRequest =
                OneTimeWorkRequest.Builder(SendIncidentReportRequestWorker::class.java)
                        .setInputData(workData)
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 2, TimeUnit.SECONDS)
                        .build()

        // Resets the try counter before enqueueing, so the worker's first run counts as try 1
        // rather than starting from the MAX_TRIES default.
        SPrefs(context).set(jobId.toString(), 0)

        // APPEND_OR_REPLACE chains this request after pending work with the same jobId, or
        // replaces that chain if it has already failed or been cancelled.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(
                        jobId.toString(),
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        savedRequest
                )
    }

    override suspend fun shutdown() {}

    // Sends an incident report that was stored while offline, retrying until MAX_TRIES is reached
    class SendIncidentReportRequestWorker(
            val context: Context,
            val workerParams: WorkerParameters
    ) : CoroutineWorker(context, workerParams) {

        /**
         * Reads and writes the same per-job counter keys that reportIncidentOffline resets.
         */
        private val prefs = SPrefs(context)

        override suspend fun doWork(): ListenableWorker.Result {
            // A missing job id reads as -1, and the work then succeeds at once without sending
            // anything.
            val reportId = workerParams.inputData.getInt(PARAM_JOB_ID, -1)
            if (reportId <= -1) {
                return ListenableWorker.Result.success()
            }

            val createdInstant =
                    workerParams.inputData.getLong(PARAM_INCIDENT_TIME, System.currentTimeMillis())
            val incidentType =
                    workerParams.inputData.getString(PARAM_INCIDENT_TYPE)
                            ?: ResourceStrings.getString(context, R.string.yourIncident)

            // The counter goes 0 to 1 on the first run. If the key is absent, the default 5 gives
            // 6, so a single failed try ends in failure. With the reset counter, the fifth failed
            // try reaches 5 and stops retrying.
            val currTry = prefs.getInt(reportId.toString(), MAX_TRIES) + 1
            prefs.set(reportId.toString(), currTry)

            var res: IncidentReportResponse? = null
            try {
                // inputData is the same data as workerParams.inputData, holding the JSON written
                // by reportIncidentOffline.
                val incidentReport =
                        gson.fromJson(
                                inputData.getString(PARAM_INCIDENT_REQUEST_DATA),
                                IncidentReportRequest::class.java
                        )
                val response =
                        reporterApi.reportIncident(
                                HttpTransceiver.authorizationAttributes,
                                ConfigurationStore.getInstance().orgId,
                                incidentReport
                        )
                res = response
            } catch (e: Exception) {
                // Rethrowing cancellation lets the coroutine stop instead of treating the cancel
                // as a failed send.
                if (e is CancellationException) throw e
                // Any send or parse failure leaves res null, so the report is retried or marked failed below
            }

            if (res == null) {
                // Once the counter reaches MAX_TRIES, the user is told the report failed and
                // WorkManager stops retrying this work.
                if (currTry >= MAX_TRIES) {
                    ReportNotifications(context)
                            .showReportFailedNotification(
                                    reportId,
                                    R.drawable.ic_general_error,
                                    ResourceStrings.getString(
                                            context,
                                            R.string.offlineFailedTitle,
                                            incidentType,
                                            formatTimestamp(createdInstant)
                                    ),
                                    ResourceStrings.getString(
                                            context,
                                            R.string.offlineFailedBody,
                                            incidentType,
                                            formatTimestamp(createdInstant)
                                    )
                            )
                    return ListenableWorker.Result.failure()
                }

                // retry() makes WorkManager run the work again after the backoff, still under the
                // network constraint.
                return ListenableWorker.Result.retry()
            }

            // The counter is removed only after a successful send.
            prefs.remove(reportId.toString())
            ReportNotifications(context)
                    .showReportSuccessNotification(
                            reportId,
                            R.drawable.ic_back_to_online,
                            ResourceStrings.getString(
                                    context,
                                    R.string.offlineSuccessTitle,
                                    incidentType,
                                    formatTimestamp(createdInstant)
                            ),
                            ResourceStrings.getString(
                                    context,
                                    R.string.offlineSuccessBody,
                                    incidentType,
                                    formatTimestamp(createdInstant)
                            )
                    )

            return ListenableWorker.Result.success()
        }
    }

    companion object {
        const val LOG_TAG = "ReporterRepo"

        private const val LIMIT = 2000L // Limit on the amount of records to be received

        /**
         * Input-data keys shared by reportIncidentOffline, which writes them, and the worker,
         * which reads them.
         */
        const val PARAM_JOB_ID = "jobId"
        const val PARAM_INCIDENT_REQUEST_DATA = "incidentRequestData"
        const val PARAM_INCIDENT_TIME = "incidentTime"
        const val PARAM_INCIDENT_TYPE = "incidentType"

        /**
         * The try count at which a failed send is reported and no longer retried.
         */
        const val MAX_TRIES = 5

        /**
         * Logs at BASIC level through a logger lambda that has an empty body.
         */
        private val logInterceptor =
                HttpLoggingInterceptor { }.also { it.level = HttpLoggingInterceptor.Level.BASIC }

        /**
         * Plain Gson used to write the request into work data and read it back in the worker.
         */
        private val gson: Gson by lazy { Gson() }

        /**
         * Built on first use and shared by every repo instance and worker. The base URL gets a
         * trailing slash, which Retrofit requires, and responses are parsed with a lenient Gson.
         */
        private val reporterApi: ReporterApi by lazy {
            Retrofit.Builder()
                    .client(
                            OkHttpClient
                            .Builder()
                            .addInterceptor(logInterceptor)
                            .build()
                    )
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                    .baseUrl("${UriComposer().composeUrl()}/")
                    .build()
                    .create(ReporterApi::class.java)
        }
    }
}
