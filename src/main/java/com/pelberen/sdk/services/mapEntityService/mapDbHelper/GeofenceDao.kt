/*
 * Room DAO for the geofence table that returns all rows as LiveData and deletes rows either by a
 * list of geofence_Id values or all at once.
 */
package com.pelberen.sdk.services.mapEntityService.mapDbHelper

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.pelberen.sdk.models.entities.GeofenceExtendedData
import sdk.core.BaseDao

@Dao
interface GeofenceDao : BaseDao<GeofenceExtendedData> {

    @Query("SELECT * FROM geofence")
    fun getAllLive(): LiveData<MutableList<GeofenceExtendedData>>


    /**
     * Ids with no matching row have no effect.
     */
    @Query("DELETE FROM geofence WHERE geofence_Id IN (:ids)")
    fun deleteByIds(ids: MutableList<String>)

    @Query("DELETE FROM geofence")
    fun deleteAll()
}
