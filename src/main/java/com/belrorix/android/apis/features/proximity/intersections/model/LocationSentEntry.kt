/*
 * Room row for one send attempt: when it ran, its first location's timestamp, how many were sent
 * and whether it succeeded.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "LocationSending")
data class LocationSentEntry(
        @PrimaryKey(autoGenerate = true)
        val id: Long,
        val ts: Long,
        val firstLocationTs: Long,
        val quantity: Int,
        val success: Boolean
)
