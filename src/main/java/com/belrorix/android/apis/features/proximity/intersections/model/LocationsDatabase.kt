/*
 * Room database over four entity tables, exposing one DAO for each of its four areas.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Bumping the version without a migration wipes data under the builder's destructive fallback.
 */
@Database(
        version = 8,
        entities = [EncounterEntry::class, AlmanacEntry::class, LocationEntry::class, LocationSentEntry::class],
        exportSchema = false
)
abstract class LocationsDatabase : RoomDatabase() {
    abstract fun locationsDao(): LocationsDao
    abstract fun almanacDao(): AlmanacDao
    abstract fun encountersDao(): EncountersDao
    /**
     * Reads and writes the LocationSending table.
     */
    abstract fun lastLocationSentDao(): LocationSendDao
}
