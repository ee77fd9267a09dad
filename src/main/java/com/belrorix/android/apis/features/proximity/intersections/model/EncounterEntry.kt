package com.belrorix.android.apis.features.proximity.intersections.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An encounter with an almanac site: when it began and how long it lasted, in milliseconds.
 */
@Entity(tableName = "Encounters")
data class EncounterEntry(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    val almanacId: String,
    val startTime: Long,
    val duration: Long,
    val address: String
)
