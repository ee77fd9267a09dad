/*
 * Room access to the user_updates table, with whole-table and single-row reads, REPLACE inserts
 * that overwrite a row with the same id, updates and deletion.
 */
package com.belrorix.android.apis.features.updates.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate

@Dao
interface UserUpdateDao {

    @Query("SELECT * FROM user_updates")
    suspend fun all(): List<UserUpdate>

    @Query("SELECT * FROM user_updates WHERE id = :id")
    suspend fun get(id: Int): UserUpdate

    /**
     * Matches on the raw action number, and when several rows match, Room returns the first.
     */
    @Query("SELECT * FROM user_updates WHERE statusActionAsInt = :statusAction")
    suspend fun getByStatusAction(statusAction: Int): UserUpdate

    /**
     * Blocking, unlike the suspend methods, and returns the new row ids in list order.
     */
    @Insert(entity = UserUpdate::class, onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(userUpdates: List<UserUpdate>): LongArray

    @Insert(entity = UserUpdate::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(userUpdate: UserUpdate): Long

    @Update(entity = UserUpdate::class)
    suspend fun update(userUpdates: List<UserUpdate>): Int

    @Update(entity = UserUpdate::class)
    suspend fun update(userUpdate: UserUpdate)

    /**
     * Blocking, and removes only rows with id 0 or above, so rows with negative ids stay.
     */
    @Query("DELETE FROM user_updates WHERE id >= 0")
    fun delete()
}
