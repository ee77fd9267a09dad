package com.belrorix.android.apis.features.dynamic.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.belrorix.android.apis.features.dynamic.model.FieldRecord

/**
 * Field Record DAO (Data Access Object)
 * [ Dynamic Form Provider ] A basic outline of database functions that can be performed
 * on the FieldRecord object.
 */
@Dao
interface FieldRecordDao {


    /**
     * [ Field Record Data Base ] Get a list containing all objects from the data base.
     * @return The complete list of objects in the database
     */
    @Query("SELECT * FROM FieldRecord")
    suspend fun all(): List<FieldRecord>

    /**
     * [ Field Record Data Base ] Get a list containing all objects from the data base matching the provided template id
     * @return The complete list of objects that match
     */
    @Suppress("AndroidUnresolvedRoomSqlReference")
    @Query("SELECT * FROM FieldRecord WHERE FK_FieldRecords_FieldTemplate_TemplateId = :templateId")
    suspend fun get(templateId: Int): List<FieldRecord>

    /**
     * [ Field Record Data Base ] Insert an object into the database.
     * @param fieldRecord The FieldRecord object being insert into the database.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insert(fieldRecord: FieldRecord): Long

    /**
     * [ Field Record Data Base ] Insert a list of objects to the data base.
     * @param fieldRecords The FieldRecord objects to be associated together
     * and inserted into the database.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insertAll(fieldRecords: List<FieldRecord>): LongArray

    /**
     * [ Field Record Data Base ] Update the provided object within the database.
     * @param fieldRecord The FieldRecord object to be updated.
     */
    @Update(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun update(fieldRecord: FieldRecord)

    /**
     * [ Field Record Data Base ] Update a list of objects within the database.
     * @param fieldRecords The FieldRecord objects to be updated.
     * @return The number of rows that were updated.
     */
    @Update(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun update(fieldRecords: List<FieldRecord>): Int

    /**
     * [ Field Record Data Base ] Delete all objects within the database.
     */
    @Query("DELETE FROM FieldRecord")
    fun delete()
}
