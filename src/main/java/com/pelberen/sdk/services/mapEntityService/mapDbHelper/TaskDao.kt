/*
 * Room DAO for the task table that deletes one row by task_id or clears the whole table.
 */
package com.pelberen.sdk.services.mapEntityService.mapDbHelper

import androidx.room.Dao
import androidx.room.Query
import com.pelberen.sdk.models.entities.TaskEntity
import sdk.core.BaseDao

@Dao
interface TaskDao : BaseDao<TaskEntity> {

    @Query("DELETE FROM task WHERE task_id=:id")
    fun deleteById(id: String)

    @Query("DELETE FROM task")
    fun deleteAll()
}
