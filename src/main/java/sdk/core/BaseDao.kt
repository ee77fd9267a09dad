package sdk.core

import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/**
 * The writes every Room DAO of the SDK shares: insert (replacing a row with the same key) and
 * update, of one entity or of a list.
 */
interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(objs: List<T>)

    @Update
    fun update(obj: T): Int

    @Update
    fun updateAll(objs: List<T>)
}
