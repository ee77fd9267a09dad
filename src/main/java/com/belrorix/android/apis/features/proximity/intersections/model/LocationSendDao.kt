package com.belrorix.android.apis.features.proximity.intersections.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LocationSendDao {
    @Insert
    suspend fun insert(locationSendEntry: LocationSentEntry)

    /**
     * The count(*) aggregate makes this return 0 instead of no row when nothing has ever been sent
     * successfully.
     */
    @Query("SELECT CASE WHEN count(*) = 0 THEN 0 ELSE ts END  FROM sent_locations WHERE success = 1 ORDER BY ts DESC LIMIT 1")
    suspend fun getLastSuccessfulSendTime(): Long

    /**
     * Removes only rows strictly older than ts.
     */
    @Query("DELETE FROM sent_locations where ts < :ts")
    suspend fun sanitise(ts: Long)
}
