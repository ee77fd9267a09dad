/*
 * Room DAO for the Almanac table. It deletes rows by end time or by location type and inserts rows
 * with REPLACE on conflict.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface AlmanacDao {

    /**
     * Strictly less than, so a row whose toTs equals ts is kept.
     */
    @Query("DELETE from Almanac WHERE toTs < :ts")
    suspend fun deleteUpToTs(ts: Long)

    @Query("DELETE from Almanac WHERE locationType = :locationType")
    suspend fun deleteEntriesByLocationType(locationType: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: AlmanacEntry)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(almanacData: List<AlmanacEntry>)

    /**
     * Deletion runs before insertion, inside one transaction, so both steps commit or roll back
     * together.
     */
    @Transaction
    suspend fun update(deleteByTs: Long, almanacData: List<AlmanacEntry>) {
        deleteUpToTs(deleteByTs)
        insertAll(almanacData)
    }

}
