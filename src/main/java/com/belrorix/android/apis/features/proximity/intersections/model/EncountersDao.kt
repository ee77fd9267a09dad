package com.belrorix.android.apis.features.proximity.intersections.model

import androidx.room.Dao
import androidx.room.Query

@Dao
interface EncountersDao {
    /**
     * decay is the encounter distance in meters; upperLim and lowerLim turn meters into degrees of
     * latitude and of longitude.
     */
    @Query("SELECT Almanac.almanacId as almanacId, Locations.ts, Locations.lat as incidentLat, Locations.lon as incidentLon, Almanac.lat as siteLat, Almanac.lon as siteLon, Almanac.notes, Almanac.address\n        from Locations join Almanac \n        where Locations.accuracy < (:decay * 2)\n            and (Locations.ts between Almanac.fromTs and Almanac.toTs)\n            and abs(Locations.lat - Almanac.lat) < (:decay + Locations.accuracy) * :upperLim \n            and abs(Locations.lon - Almanac.lon) < (:decay + Locations.accuracy) * :lowerLim\n            ORDER BY Locations.ts\n            limit 1000")
    suspend fun findEncounters(decay: Double, upperLim: Double, lowerLim: Double): List<Encounters>
}
