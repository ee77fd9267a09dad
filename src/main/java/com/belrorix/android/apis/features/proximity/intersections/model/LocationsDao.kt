/*
 * Room queries over the locations table: insert fixes, read them by time or recency, average
 * latitude, filter against an incident perimeter and prune old rows.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LocationsDao {
    @Insert
    suspend fun insert(locationEntry: LocationEntry)

    /**
     * Includes rows at exactly timeStamp; with no ORDER BY, row order is unspecified.
     */
    @Query("SELECT * FROM locations WHERE ts >= :timeStamp")
    suspend fun getLocationsSince(timeStamp: Long): List<LocationEntry>

    /**
     * Newest first, at most amount rows.
     */
    @Query("SELECT * FROM locations ORDER BY ts DESC LIMIT :amount")
    suspend fun getLastLocations(amount: Int): List<LocationEntry>

    @Query("select avg(lat) from locations")
    suspend fun getAverageLat() : Double

    /**
     * Keeps rows with ts in the inclusive window whose squared lat and lon offsets, each scaled by
     * its factor, sum to at most perimeterSize squared, so the area tested is an ellipse.
     */
    @Query("SELECT * FROM locations WHERE ts >= :startTime AND ts <= :endTime " +
            "AND ((lat - :incidentLat)  * (lat - :incidentLat) * :latDegPerMeter + " +
            "(lon - :incidentLon) * (lon - :incidentLon) * :lonDegPerMeter) <= (:perimeterSize * :perimeterSize)")
    /**
     * Not suspend, so it runs on the caller's thread.
     */
    fun locationsOffRangeInTimeFrame(
        startTime: Long,
        endTime: Long,
        incidentLat: Double,
        incidentLon: Double,
        perimeterSize: Double,
        latDegPerMeter: Double,
        lonDegPerMeter: Double
    ): List<LocationEntry>

    /**
     * A row at exactly refTime survives.
     */
    @Query("DELETE FROM locations WHERE ts < :refTime")
    suspend fun deleteAnythingBefore(refTime: Long)
}
