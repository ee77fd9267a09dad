package com.belrorix.android.apis.features.proximity.intersections.model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrorix.apis.intersections.common.Dt
import kotlinx.coroutines.runBlocking
import kotlin.math.cos

/**
 * Crosses the recorded locations with the almanac sites. Consecutive matches of one site make one
 * encounter; those that last at least the configured overlap time are the result.
 */
class PathsAnalyser(private val context: Context) {

    companion object {
        private const val METERS_PER_DEGREE = 111_320.0

        private val progress = MutableLiveData(PathsAnalyserProgress.IDLE)
        val progressLiveData: LiveData<PathsAnalyserProgress> get() = progress

        /** The latest analysis result. */
        val liveData = MutableLiveData<List<EncounterDescriptor>>()

        private var recentResult: List<EncounterDescriptor> = emptyList()

        /**
         * Matches come sorted by time; a run of matches of the same site is one encounter, and it
         * counts when it lasts at least [minDuration].
         */
        fun toEncounters(matches: List<Encounters>, minDuration: Dt): List<EncounterDescriptor> {
            val runs = mutableListOf<MutableList<Encounters>>()
            matches.forEach { match ->
                val run = runs.lastOrNull()
                if (run != null && run.last().almanacId == match.almanacId) run.add(match)
                else runs.add(mutableListOf(match))
            }
            return runs.map { run ->
                EncounterDescriptor(
                    run.first().almanacId.orEmpty(),
                    run.first().ts,
                    Dt(run.last().ts - run.first().ts),
                    run.first().address.orEmpty()
                )
            }.filter { it.overallDuration >= minDuration }
        }
    }

    private val database by lazy { LocationStorageModel().getDatabase(context) }

    /**
     * Blocks while the database is read. An invalid configuration or a failed query gives an
     * empty result.
     */
    fun analyse(): List<EncounterDescriptor> {
        progress.postValue(PathsAnalyserProgress.IN_PROGRESS)
        val result = try {
            val config = IntersectionsConfigRepo.get()
            if (!config.isValid()) emptyList() else runBlocking {
                val latitude = database.locationsDao().getAverageLat()
                val matches = database.encountersDao().findEncounters(
                    config.distanceMeters.toDouble(),
                    1 / METERS_PER_DEGREE,
                    1 / (METERS_PER_DEGREE * cos(latitude.degToRad))
                )
                toEncounters(matches, config.overlapTime)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
        recentResult = result
        liveData.postValue(result)
        progress.postValue(PathsAnalyserProgress.DONE)
        return result
    }

    /** Posts the latest result again, without a new analysis. */
    fun recent(): List<EncounterDescriptor> = recentResult.also { liveData.postValue(it) }
}
