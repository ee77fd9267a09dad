/*
 * Room row for one almanac location. Times are in milliseconds and coordinates in degrees, and sid
 * is the generated key.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Almanac")
data class AlmanacEntry(
    @PrimaryKey(autoGenerate = true) val sid: Long,
    val almanacId: String,
    val fromTs: Long,
    val toTs: Long,
    val lat: Double,
    val lon: Double,
    val notes: String,
    val address: String,
    val locationType: String,
    val name: String,
)
