/*
 * Gives Room access to stored channels: single and bulk insert and update, delete, and lookup by
 * id or in full.
 */
package com.belrorix.android.apis.features.channels.repo.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.belrorix.android.apis.features.channels.model.Channel

@Dao
interface ChannelsDao {
    /**
     * With IGNORE, inserting a channel whose key already exists leaves the stored row unchanged,
     * and Room returns -1 instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(channel: Channel): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(channel: List<Channel>): LongArray

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(channel: Channel)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(channel: List<Channel>): Int

    @Delete(entity = Channel::class)
    suspend fun delete(channel: Channel)

    /**
     * This is not suspend, so it runs on the calling thread, and Room rejects it on the main
     * thread.
     */
    @Query("DELETE FROM channel")
    fun deleteAll()

    @Query("SELECT * FROM channel WHERE id =:externalId")
    suspend fun get(externalId: String) : Channel?

    @Query("SELECT * FROM channel")
    suspend fun all(): List<Channel>?
}
