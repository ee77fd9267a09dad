/*
 * Room row for one recorded location fix, with time, coordinates, source, accuracy, a perimeter
 * flag and a colour value.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "locations")
data class LocationEntry(
        @PrimaryKey(autoGenerate = true)
        val id: Long,
        val ts: Long,
        val lat: Double,
        val lon: Double,
        val provider: String,
        val accuracy: Float,
        val outsidePerimeter: Boolean,
        val stateColour: Int
)
