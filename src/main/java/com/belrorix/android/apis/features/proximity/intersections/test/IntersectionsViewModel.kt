/*
 * A view model for a test screen that exposes encounter results and recent location history as
 * LiveData, built on an Intersections facade. refresh reloads the location list first and then
 * starts analysis in the background, and the analysis results reach the UI through the facade's
 * analysisLiveData, which is mapped into IntersectionItem rows. Debug helpers swap almanac entries
 * of type "DEBUG" for fake ones near recent locations. shareDBase copies the locations database,
 * uploads it as base64 JSON and opens a share chooser with the returned URL. The factory builds
 * the view model reflectively through its Context constructor.
 */
package com.belrorix.android.apis.features.proximity.intersections.test

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.proximity.intersections.Intersections
import com.belrorix.android.apis.features.proximity.intersections.model.AlmanacEntry
import com.belrorix.android.apis.features.proximity.intersections.model.HttpClient
import com.belrorix.android.apis.utils.threading.JMCoroutines
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.belrorix.apis.intersections.common.Dt
import com.belrorix.apis.intersections.common.TimeUnit
import time.TimeUtil

internal class IntersectionsViewModel(val context: Context) : ViewModel() {
    sealed class ListData {
        class IntersectionItem(val tsRange: LongRange, val address: String) : ListData()
        class LocationItem(val ts: Long, val providerName: String, val lat: Double, val lon: Double) : ListData()
    }

    val facade = Intersections(context)
    /**
     * Each encounter becomes a row whose inclusive range runs from its start time to start plus
     * overall duration in milliseconds; for example, a start of 1000 with a 5-second duration
     * gives 1000..6000.
     */
    val encountersLiveData: LiveData<List<ListData.IntersectionItem>> =
        facade.analysisLiveData.map {
            it.map { encounter ->
                ListData.IntersectionItem(
                    LongRange(
                        encounter.startTime,
                        encounter.startTime + encounter.overallDuration.inMilliseconds()
                    ),
                    address = encounter.address
                )
            }
        }

    val locationHistoryLiveData = MutableLiveData<List<ListData.LocationItem>>()
    /**
     * Set by compareAndSet in refreshAnalysisData and cleared when analyse returns, so only one
     * analysis runs at a time.
     */
    private val analysisBusy = AtomicBoolean(false)
    var environmentData: IntersectionsTestActivity.UserData? = null

    private fun getWords(maxWords: Int): String {
        return RandomPhraseGenerator.mrHomerMrHomer(maxWords)
    }

    /**
     * The subject reads userName and orgId from environmentData, which may be null, in which case
     * the template prints "null". FLAG_ACTIVITY_NEW_TASK is needed because the chooser is started
     * from the application context rather than from an activity.
     */
    private fun shareText(text: String) {
        val mContext = context.applicationContext
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "*/*"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("dbase-review@mail.example"))
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            "DBase from Intersections: ${environmentData?.userName}, ${environmentData?.orgId})}"
        )
        emailIntent.putExtra(
            Intent.EXTRA_TEXT,
            "A user would like you to look at the dBase of Intersections at\n$text\n."
        )
        mContext.startActivity(Intent.createChooser(emailIntent, "Share via").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // Replaces the debug almanac entries with fake ones placed at the most recent locations
    suspend fun addFakeAlmanacEntries() {
        val almanacDao = facade.debugInterface.almanacDao()
        // Deleting first means repeated calls replace the fake entries instead of piling them up.
        almanacDao.deleteEntriesByLocationType("DEBUG")
        // Takes up to 10 of the latest locations, and each fake entry starts 20 minutes before
        // that location's timestamp. The current time plus the loop index keeps the names distinct
        // even within one call.
        facade.debugInterface.locationsDao().getLastLocations(10).forEachIndexed { index, it ->
            val almanacEntry = AlmanacEntry(
                0,
                "FAKE_${System.currentTimeMillis()}_$index",
                it.ts - TimeUtil.minutes(20).inMilliseconds(),
                Dt(10, TimeUnit.H).fromNow().inMilliseconds(),
                it.lat,
                it.lon,
                getWords(10),
                getWords(5) + " street",
                "DEBUG",
                "User-" + getWords(2),
            )
            almanacDao.insert(almanacEntry)
        }
        // Reloads locations and reruns analysis so the new entries show up.
        refresh()
    }

    suspend fun deleteFakeAlmanacEntries() {
        val almanacDao = facade.debugInterface.almanacDao()
        almanacDao.deleteEntriesByLocationType("DEBUG")
    }

    suspend fun refresh() {
        refreshLocationData()
        refreshAnalysisData()
    }

    /**
     * readCache runs on every call, even while an analysis is already running. Only the caller
     * that flips the flag from false to true launches analyse on the IO dispatcher.
     */
    fun refreshAnalysisData() {
        facade.readCache()
        if (!analysisBusy.compareAndSet(false, true)) return
        viewModelScope.launch(Dispatchers.IO) {
            facade.analyse()
            analysisBusy.set(false)
        }
    }

    /**
     * Downloads with a separate Intersections instance aimed at url, then refreshes through the
     * facade. The method returns true whenever it returns.
     */
    suspend fun refreshAndCross(url: String): Boolean {
        val intersections = Intersections(context)
        intersections.downloadAllData(alternativeUrl = url)
        refresh()
        return true
    }

    suspend fun refreshLocationData() {
        // The fifth callback value is ignored, and each location row keeps only the provider,
        // timestamp and coordinates.
        val locations = facade.locationsInterface.getLocationsSince(TimeUtil.days(14).elapsed().inMilliseconds()) { provider, ts, lat, lon, _ ->
            ListData.LocationItem(
                ts = ts,
                providerName = provider,
                lat = lat,
                lon = lon
            )
        }
        // LiveData.value must be set on the main thread, so this method has to be called from
        // there.
        locationHistoryLiveData.value = locations
    }


    /**
     * Maps the "URL" field of the upload response.
     */
    data class UploadResponse(
        @SerializedName("URL") val url: String
    )

    // Uploads a copy of the locations database and shares the resulting URL
    suspend fun shareDBase(aContext: Context, userData: IntersectionsTestActivity.UserData): String {
        val mContext = aContext.applicationContext
        val (fileName, fileExtension) = "Locations_${userData.userName}_${userData.orgId}" to "sqlite"
        val file = JMCoroutines.withBlocking {
            val dbFile = mContext.getDatabasePath("Locations.db")
            val outputDir = File(mContext.cacheDir, "attach_dbases");
            outputDir.mkdirs()
            val outputFile = File(
                outputDir,
                fileName + "." + fileExtension
            )
            // Overwriting replaces an earlier copy with the same name, and copyTo returns the
            // target file, which becomes file.
            dbFile.copyTo(outputFile, true)
        }
        /**
         * The whole copy is read into memory before it is base64-encoded.
         */
        val fileContent = file.readBytes()
        val uri = Uri.parse(userData.serverPrefix).buildUpon()
            .appendEncodedPath("Files/UploadFile/json/${userData.orgId}/${userData.orgId}")
        val httpResult = JMCoroutines.withBlocking {
            val client = HttpClient()
            client.post(
                uri.toString(),
                HttpClient.Body(
                    listOf(
                        "StorageSettingsType" to 8,
                        "FileName" to fileName,
                        "FileExtension" to fileExtension,
                        "ByteArray" to String(
                            Base64.encode(fileContent, Base64.NO_WRAP),
                            Charsets.UTF_8
                        )
                    ).fold(JSONObject()) { json, (key, value) -> json.put(key, value) }.toString(),
                    "application/json"
                ),
                HttpClient.Headers("Authorization" to "Bearer ${userData.token}")
            )
        }
        /**
         * Any response that is not a success returns an empty string and opens no share chooser.
         */
        if (httpResult is HttpClient.SuccessHttpResponse) {
            val result = Gson().fromJson(httpResult.result, UploadResponse::class.java).url
            shareText(result)
            return result
        } else return ""
    }

    class ViewModelFactory(val context: Context) : ViewModelProvider.Factory {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Needs a public constructor that takes a single Context, which IntersectionsViewModel
            // provides.
            return modelClass.getConstructor(Context::class.java).newInstance(context)
        }
    }

}
