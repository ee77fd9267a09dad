/*
 * Room DAO for the poi table that observes all rows as LiveData and deletes either every row or
 * those whose poi_id is in a given list.
 */
package com.pelberen.sdk.services.mapEntityService.mapDbHelper

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.pelberen.sdk.models.entities.poi.PoiExtendedData
import sdk.core.BaseDao

@Dao
interface PoiDao : BaseDao<PoiExtendedData> {

    @Query("SELECT * FROM poi")
    fun getAllLive(): LiveData<MutableList<PoiExtendedData>>


    @Query("DELETE FROM poi")
    fun deleteAll()

    @Query("DELETE FROM poi WHERE poi_id IN (:ids)")
    fun deleteByIds(ids: MutableList<String>)


}
