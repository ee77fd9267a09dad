/*
 * Gives the rest of the app one entry point to the proximity features: it holds the application
 * context and lazily builds the almanac, the path analyser and the location database on first use.
 * Each getter hands out a new small interface object. The shared config's validity works as a
 * switch: when it is invalid, LocationsInterface gets no database and ConfigInterface.get returns
 * null. downloadAllData limits how often almanac downloads run by keeping a timestamp in SPrefs,
 * and analysis results come from LiveData held on PathsAnalyser.
 */
package com.belrorix.android.apis.features.proximity.intersections

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.features.proximity.intersections.common.IntersectionsConfig
import com.belrorix.android.apis.features.proximity.intersections.model.Almanac
import com.belrorix.android.apis.features.proximity.intersections.model.AlmanacDao
import com.belrorix.android.apis.features.proximity.intersections.model.AlmanacDownloadStatus
import com.belrorix.android.apis.features.proximity.intersections.model.EncounterDescriptor
import com.belrorix.android.apis.features.proximity.intersections.model.IntersectionsConfigRepo
import com.belrorix.android.apis.features.proximity.intersections.model.LocationEntry
import com.belrorix.android.apis.features.proximity.intersections.model.LocationSentEntry
import com.belrorix.android.apis.features.proximity.intersections.model.LocationStorageModel
import com.belrorix.android.apis.features.proximity.intersections.model.LocationsDao
import com.belrorix.android.apis.features.proximity.intersections.model.LocationsDatabase
import com.belrorix.android.apis.features.proximity.intersections.model.PathsAnalyser
import com.belrorix.android.apis.features.proximity.intersections.model.PathsAnalyserProgress
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.features.proximity.intersections.model.toEntry
import com.belrorix.android.apis.utils.threading.JMCoroutines
import com.belrorix.apis.intersections.common.Dt
import time.Clock
import time.TimeUtil

class Intersections(aContext: Context) {

    companion object {

        /**
         * Interfaces created after this see the config as invalid, but ones already built keep the
         * flag or database they captured.
         */
        fun invalidateConfig() {
            IntersectionsConfigRepo.INTERSECTIONS_CONFIG = IntersectionsConfigRepo.invalid
        }

        fun setConfig(intersections: IntersectionsConfig) {
            IntersectionsConfigRepo.INTERSECTIONS_CONFIG = intersections
        }
    }

    private val context = aContext.applicationContext
    private val almanac by lazy { Almanac.get(context) }
    private val analyser by lazy { PathsAnalyser(context) }
    private val database by lazy { LocationStorageModel().getDatabase(context) }

    /**
     * Read again on every getter call, so it reflects the config at that moment.
     */
    private fun getCircuitBreaker() = IntersectionsConfigRepo.INTERSECTIONS_CONFIG.isValid()


    class ConfigInterface(private val context: Context, private val circuitBreaker: Boolean) {

        // Uses the flag captured at construction, so this stays null even if the repo becomes
        // valid later.
        fun get(): IntersectionsConfig? = if (circuitBreaker) IntersectionsConfigRepo.get() else null

        fun isValid(): Boolean = circuitBreaker && IntersectionsConfigRepo.isValid()

        fun register(observer: (IntersectionsConfig) -> Unit) =
            IntersectionsConfigRepo.observe(observer)

        fun unregister(observer: (IntersectionsConfig) -> Unit) =
            IntersectionsConfigRepo.unregister(observer)
    }


    class AlmanacInterface(private val context: Context, private val almanac: Almanac) {

        /**
         * Returns true without downloading while the almanac is newer than cacheAge (one day by
         * default); otherwise it returns the result of downloadAlmanac.
         */
        fun download(
            cacheAge: Dt = TimeUtil.days(1),
            alternativeUrl: String? = null,
            onError: () -> Unit = {}
        ) = if (almanac.isOlderThan(cacheAge)) {
            almanac.downloadAlmanac(context, alternativeUrl, onError)
        } else {
            true
        }
    }

    val analyserProgress: LiveData<PathsAnalyserProgress>
        get() = PathsAnalyser.progressLiveData

    val analysisLiveData: MutableLiveData<List<EncounterDescriptor>>
        get() = PathsAnalyser.liveData


    /**
     * A new wrapper on each access, but they all share the one lazily created almanac.
     */
    val almanacInterface: AlmanacInterface
        get() = AlmanacInterface(context, almanac)

    val almanacStatus: LiveData<AlmanacDownloadStatus>
        get() = Almanac.statusLiveData

    /**
     * Each access builds a new instance with lastPurge reset to -1, so callers that want the daily
     * purge limit must keep one instance.
     */
    val locationsInterface: LocationsInterface
        get() = LocationsInterface(if (getCircuitBreaker()) database else null)

    val debugInterface: DebugInterface
        get() = DebugInterface()

    val configInterface: ConfigInterface
        get() = ConfigInterface(context, getCircuitBreaker())


    suspend fun downloadAllData(minAgeThrottling: Dt? = null, alternativeUrl: String? = null): Boolean {
        // Skip the download when the last successful one is recent enough
        SPrefs(context).getLong("LastDownload", -1)
            .apply {
                // Skips the download when the stored timestamp is later than this cutoff; a
                // missing key reads as -1 and falls below the cutoff.
                val dt = minAgeThrottling?.elapsed() ?: TimeUtil.days(1).fromNow()
                if (this > dt.inMilliseconds()) {
                    return true
                }
            }

        // Waits for the almanac download, and the timestamp is written only on success, so a
        // failed attempt is not throttled on the next call.
        return JMCoroutines.withBlocking {
            almanacInterface.download(alternativeUrl = alternativeUrl)
        }.also {
            if (it) {
                SPrefs(context).set("LastDownload", Clock.now())
            }
        }
    }


    fun analyse() = analyser.analyse()

    fun readCache() = analyser.recent()


    /**
     * Inner class so it can use the outer database directly; unlike locationsInterface, it does
     * not depend on whether the config is valid.
     */
    inner class DebugInterface() {

        fun locationsDao(): LocationsDao = database.locationsDao()

        fun almanacDao(): AlmanacDao = database.almanacDao()
    }

    class LocationsInterface(database: LocationsDatabase?) {

        /**
         * Both stay null when the config was invalid, so every ?. call below does nothing and
         * yields null.
         */
        private val locationsDao = database?.locationsDao()
        private val sentLocationsDao = database?.lastLocationSentDao()

        private var lastPurge: Long = -1

        /**
         * Inside apply, a bare accuracy would mean the Location's own field, so the entry's value
         * is reached through this@toLocation.
         */
        private fun LocationEntry.toLocation() = Location(provider).apply {
            longitude = lon
            latitude = lat
            accuracy = this@toLocation.accuracy
        }

        /**
         * A missing DAO and a thrown exception both end as an empty list.
         */
        suspend fun getLocationsSince(since: Long) = safe {
            locationsDao?.getLocationsSince(since)?.map {
                it.toLocation()
            }
        } ?: emptyList()


        /**
         * The conversion gets provider, timestamp, latitude, longitude and accuracy in that order.
         */
        suspend fun <T> getLocationsSince(since: Long, conversion: (String, Long, Double, Double, Float) -> T) = safe {
            locationsDao?.getLocationsSince(since)?.map {
                conversion(it.provider, it.ts, it.lat, it.lon, it.accuracy)
            }
        } ?: emptyList()


        suspend fun reportLocation(location: Location, colour: Int = -1) = safe {
            locationsDao?.insert(location.toEntry(true, colour))
        }

        suspend fun purge() = safe {

            // Runs at most about once a day per instance; since lastPurge starts at -1, the first
            // call with a valid config purges at once.
            if (IntersectionsConfigRepo.isValid() && Dt(lastPurge) < TimeUtil.days(1).elapsed()) {

                // Deletes entries older than the configured retention period.
                locationsDao?.deleteAnythingBefore(
                    IntersectionsConfigRepo.get().retentionPeriod.elapsed().inMilliseconds()
                )

                // Updated even when the DAO is null, which still blocks another attempt for a day.
                lastPurge = Clock.now()
            }
        }


        /**
         * Records when the send happened, which location timestamp it covered, how many locations
         * went out and whether it succeeded.
         */
        suspend fun reportSentLocations(locationTs: Long, amount: Int, success: Boolean) = safe {
            sentLocationsDao?.insert(
                LocationSentEntry(
                    0L,
                    Clock.now(),
                    locationTs,
                    amount,
                    success
                )
            )
        }

        suspend fun getLastSuccessfulSendTime() = safe {
            sentLocationsDao?.getLastSuccessfulSendTime()
        }

        // Runs the block, returning null if it throws
        suspend fun <T> safe(block: suspend () -> T?): T? {

            return try {
                block()
            } catch (e: Exception) {
                // Returning null lets callers turn failures into defaults, as in
                // getLocationsSince's empty list.
                e.printStackTrace()
                null
            }
        }
    }
}
