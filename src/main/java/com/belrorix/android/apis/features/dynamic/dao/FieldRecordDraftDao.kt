package com.belrorix.android.apis.features.dynamic.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.belrorix.android.apis.features.dynamic.model.FieldRecordDraft

/**
 * Field Record Draft DAO (Data Access Object)
 * [ Dynamic Form Provider ] A basic outline of database functions that can be performed
 * on the FieldRecordDraft object.
 */
@Dao
interface FieldRecordDraftDao {


    /**
     * [ Field Record Data Base ] Get a list containing all objects from the data base.
     * @return The complete list of objects in the database
     */
    @Query("SELECT * FROM FieldRecordDraft")
    suspend fun all(): List<FieldRecordDraft>

    /**
     * [ Field Record Data Base ] Get a list containing all objects from the data base matching the provided template id
     * @return The complete list of objects that match
     */
    @Suppress("AndroidUnresolvedRoomSqlReference")
    @Query("SELECT * FROM FieldRecordDraft WHERE FK_FieldRecordDraft_FieldTemplateDraft_TemplateId = :templateId AND ObjectId = :objectId AND ObjectType = :objectType")
    suspend fun get(objectId: Long, objectType: Int, templateId: Int): List<FieldRecordDraft>

    /**
     * [ Field Record Data Base ] Insert an object into the database.
     * @param fieldRecord The FieldRecordDraft object being insert into the database.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insert(fieldRecord: FieldRecordDraft): Long

    /**
     * [ Field Record Data Base ] Insert a list of objects to the data base.
     * @param fieldRecords The FieldRecordDraft objects to be associated together
     * and inserted into the database.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insertAll(fieldRecords: List<FieldRecordDraft>): LongArray

    /**
     * [ Field Record Data Base ] Update the provided object within the database.
     * @param fieldRecord The FieldRecordDraft object to be updated.
     */
    @Update(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun update(fieldRecord: FieldRecordDraft)

    /**
     * [ Field Record Data Base ] Update a list of objects within the database.
     * @param fieldRecords The FieldRecordDraft objects to be updated.
     * @return The number of rows that were updated.
     */
    @Update(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun update(fieldRecords: List<FieldRecordDraft>): Int

    /**
     * [ Field Record Data Base ] Delete all objects within the database.
     */
    @Query("DELETE FROM FieldRecordDraft")
    fun delete()
}
