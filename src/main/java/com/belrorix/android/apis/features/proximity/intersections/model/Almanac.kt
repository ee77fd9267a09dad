/*
 * Downloads a JSON array of location entries, checks each one, and refreshes the Almanac table
 * with them. Almanac is one shared instance obtained through get. downloadAlmanac reports progress
 * through statusLiveData as Working, then Success or Failed, and saves the fetch time in SPrefs.
 * isOlderThan later reads that time back through lastFetchedTs. The URL comes from the argument or
 * from IntersectionsConfigRepo.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import android.annotation.SuppressLint
import android.content.Context

import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.utils.threading.Stopwatch

import com.belrorix.android.apis.features.proximity.intersections.model.extensions.mapNotNull
import com.belrorix.apis.intersections.common.Dt

import kotlinx.coroutines.runBlocking

import org.json.JSONArray
import org.json.JSONObject

import time.Clock
import time.TimeUtil

class Almanac private constructor(context: Context) {
    private val prefs = SPrefs(context)
    /**
     * Read once at construction and set to -1 when no download has ever succeeded; afterwards only
     * a successful download changes it.
     */
    private var lastFetchedTs: Long = prefs.getLong("AlmanacSavedAt", -1)

    companion object {
        private const val LOG_TAG = "AlmanacHandler"
        private var instance: Almanac? = null
        // Shared by all callers and starts as Idle; postValue lets background threads publish
        // status.
        val statusLiveData: MutableLiveData<AlmanacDownloadStatus> = MutableLiveData<AlmanacDownloadStatus>().apply {
            postValue(AlmanacDownloadStatus.Idle())
        }

        // The context from the first call builds the instance, and any later context is ignored.
        fun get(context: Context): Almanac {
            return instance ?:Almanac(context).also {
                instance = it
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun checkAlmanacDataFromServer(almanacItem: AlmanacEntry): Boolean {
        if (almanacItem.lat !in -90.0..90.0) {
            return false
        }

        if (almanacItem.lon !in -180.0..180.0) {
            return false
        }

        // A missing FromDateTime or ToDateTime parses as 0, which passes this check; only negative
        // server values are rejected.
        if (almanacItem.fromTs <= -1 || almanacItem.toTs <= -1) {
            return false
        }
        return true
    }

    private fun parseAlmanacItem(item: JSONObject): AlmanacEntry? {
        val locationId = item.optString("ID")
        val name = item.optString("Name")
        val address = item.optString("Address")
        val notes = item.optString("Notes")
        // Converts seconds to milliseconds, so 1700 becomes 1,700,000.
        val fromDateTime: Long = item.optLong("FromDateTime") * 1000L
        val toDateTime: Long = item.optLong("ToDateTime") * 1000L
        val locationType = item.optString("LocationType")
        // A missing coordinate defaults to 1000.0, which is outside both ranges, so the item is
        // dropped.
        val long = item.optDouble("Long", 1000.0)
        val lat = item.optDouble("Lat", 1000.0)
        // sid is 0, so Room assigns a new key on insert, and REPLACE never matches an existing row
        // by sid.
        val almanacItem = AlmanacEntry(0, locationId, fromDateTime, toDateTime, lat, long, notes, address, locationType, name)
        return if (checkAlmanacDataFromServer(almanacItem)) {
            almanacItem
        } else {
            null
        }
    }

    internal fun downloadAlmanac(context: Context, url: String? = null, onError: () -> Unit = {}): Boolean {
        Stopwatch()

        statusLiveData.postValue(AlmanacDownloadStatus.Working())
        val overlapTime = IntersectionsConfigRepo.get().retentionPeriod

        // An explicit url is used as given, with no https rewrite and no TimeStamp parameter.
        val locationUrl = if (url != null) {
            url
        } else {
            val repositoryUrl = IntersectionsConfigRepo.get().locationRepositoryUrl
            // Only values starting with http are used; "http:" becomes "https:" and a TimeStamp
            // query from Clock.timestamp() is appended.
            if (repositoryUrl?.startsWith("http") == true) {
                repositoryUrl.replace("http:", "https:") + "?TimeStamp=${Clock.timestamp()}"
            } else null
        }
        // onError runs before Failed is posted, and no request is made.
        if (locationUrl == null) {
            onError.invoke()
            statusLiveData.postValue(AlmanacDownloadStatus.Failed("N/A"))
            return false
        }

        val resp = HttpClient().get(locationUrl, HttpClient.Headers("Content-Type" to "application/json"))

        if (resp is HttpClient.SuccessHttpResponse) {
            // mapNotNull drops every item that parseAlmanacItem rejects, so only checked entries
            // reach the table.
            val entries = JSONArray(resp.result).mapNotNull(::parseAlmanacItem)
            // Deletes rows that ended (toTs) before the cutoff, then inserts in one transaction;
            // runBlocking holds the calling thread until done.
            runBlocking { LocationStorageModel().getDatabase(context).almanacDao().update(deleteByTs = overlapTime.elapsed().inMilliseconds(), almanacData = entries) }
            // The fetch time is stored only after the database update returns, so a failed
            // download leaves isOlderThan unchanged.
            val updatedTs = Clock.now()
            prefs.set("AlmanacSavedAt", updatedTs)
            lastFetchedTs = updatedTs
            statusLiveData.postValue(AlmanacDownloadStatus.Success(updatedTs = Clock.now()))
        } else if (resp is HttpClient.FailedHttpResponse) {
            onError.invoke()
            statusLiveData.postValue(AlmanacDownloadStatus.Failed(resp.message))
        } else {
            // A response that is neither success nor failure posts Failed without calling onError.
            statusLiveData.postValue(AlmanacDownloadStatus.Failed("N/A"))
        }

        return resp is HttpClient.SuccessHttpResponse
    }

    /**
     * Measured from the last successful download; when none has happened, lastFetchedTs is -1.
     */
    fun isOlderThan(age: Dt) = TimeUtil.isOlderThan(lastFetchedTs, age)

}
