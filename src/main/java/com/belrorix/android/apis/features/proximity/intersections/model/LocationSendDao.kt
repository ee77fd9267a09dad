/*
 * Room access to the LocationSending table: it records send attempts, finds the newest successful
 * send time and deletes rows whose ts is strictly below a cutoff.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LocationSendDao {
    @Insert
    suspend fun insert(locationSendEntry: LocationSentEntry)

    /**
     * Returns null when nothing has ever been sent successfully.
     */
    @Query("select ts from LocationSending where success=1 order by ts DESC LIMIT 1")
    suspend fun getLastSuccessfulSendTime(): Long?

    @Query("DELETE FROM LocationSending where ts < :ts")
    suspend fun sanitise(ts: Long)
}
