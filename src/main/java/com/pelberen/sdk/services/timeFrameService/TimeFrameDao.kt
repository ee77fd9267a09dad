/*
 * Room DAO for the time_frame table. getAllNow blocks, so it must run off the main thread, because
 * TimeFrameDbHelper does not allow main-thread queries.
 */
package com.pelberen.sdk.services.timeFrameService

import androidx.room.Dao
import androidx.room.Query
import com.pelberen.sdk.models.FrameType
import com.pelberen.sdk.models.TimeFrame
import sdk.core.BaseDao

@Dao
interface TimeFrameDao : BaseDao<TimeFrame> {
    @Query("SELECT * FROM time_frame")
    suspend fun getAll(): MutableList<TimeFrame>

    @Query("SELECT * FROM time_frame")
    fun getAllNow(): MutableList<TimeFrame>

    @Query(
        "SELECT EXISTS(" +
                "SELECT 1 FROM time_frame " +
                "WHERE ((call =1 AND :frameType = 0) OR (message =1 AND :frameType = 1) OR (report =1 AND :frameType = 2))" +
                "AND start_time_minutes <= :currentMinuteOfDay " +
                "AND end_time_minutes >= :currentMinuteOfDay " +
                "AND selected_days GLOB '*' || :currentDayOfWeek || '*'" +
                ")"
    )
    /**
     * Returns true when some row enables the type (0 call, 1 message, 2 report, from FrameType's
     * ordinal) and its window covers the minute inclusively, e.g. 540–1020 matches 600. The day
     * matches as a substring of the stored list text.
     */
    suspend fun isFrameActive(
        currentDayOfWeek: Int,
        currentHourOfDay: Int,
        currentMinuteOfDay: Int,
        frameType: FrameType
    ): Boolean

    @Query("UPDATE time_frame SET active = :active")
    suspend fun updateAllActive(active: Boolean)

    @Query("DELETE FROM time_frame")
    suspend fun deleteAll()
}
