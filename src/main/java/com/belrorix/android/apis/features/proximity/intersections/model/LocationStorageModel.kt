/*
 * Builds the Room database on first request and hands the cached instance to later callers.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import android.content.Context

import androidx.room.Room

class LocationStorageModel {
    @Synchronized
    fun getDatabase(context: Context): LocationsDatabase {
        // Uses the application context, and destructive fallback drops stored data when the
        // version changes without a migration.
        return database ?: Room.databaseBuilder(context.applicationContext, LocationsDatabase::class.java, "Locations.db").fallbackToDestructiveMigration()
            .build().also { database = it }
    }

    companion object {
        /**
         * Lives in the companion, so all instances share one database.
         */
        private var database: LocationsDatabase? = null
    }
}
