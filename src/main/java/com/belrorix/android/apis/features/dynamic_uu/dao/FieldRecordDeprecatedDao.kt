/*
 * Gives Room access to the field_records table: inserts return new row ids, list updates return
 * the affected count, reads either filter by TemplateId or return every row, and delete empties
 * the table.
 */
package com.belrorix.android.apis.features.dynamic_uu.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

@Dao
interface FieldRecordDeprecatedDao {

    @Insert
    suspend fun insert(fieldRecord: FieldRecordDeprecated): Long

    @Update
    suspend fun update(fieldRecord: FieldRecordDeprecated)

    @Update
    suspend fun update(fieldRecords: List<FieldRecordDeprecated>): Int

    @Insert
    suspend fun insertAll(fieldRecords: List<FieldRecordDeprecated>): LongArray

    @Query("select * from field_records where TemplateId = :templateId")
    suspend fun get(templateId: Int): List<FieldRecordDeprecated>

    @Query("select * from field_records")
    suspend fun all(): List<FieldRecordDeprecated>

    /**
     * This is not suspend, so it runs on the caller's thread; getInstance calls it while holding
     * its lock.
     */
    @Query("delete from field_records")
    fun delete()
}
