/*
 * Provides one process-wide Room database for FieldRecordDeprecated rows, reached through
 * getInstance and then fieldRecordDeprecatedDao. It is built lazily with double-checked locking,
 * and its records table is emptied each time a new instance is built, so stored records last only
 * as long as the process. The schema is version 1, and a version mismatch drops and recreates the
 * tables instead of migrating them.
 */
package com.belrorix.android.apis.features.dynamic_uu.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.belrorix.android.apis.features.dynamic_uu.dao.FieldRecordDeprecatedDao
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

@Database(entities = [FieldRecordDeprecated::class], version = 1, exportSchema = false)
@TypeConverters(FieldRecordDeprecated.Converters::class)
abstract class FieldRecordDeprecatedDatabase : RoomDatabase() {
    abstract fun fieldRecordDeprecatedDao(): FieldRecordDeprecatedDao

    companion object {
        private const val DB_NAME = "field_records_deprecated"

        /**
         * Volatile so that a thread taking the unlocked fast path sees a fully published instance.
         */
        @Volatile
        private var INSTANCE: FieldRecordDeprecatedDatabase? = null

        private fun buildDatabase(context: Context): FieldRecordDeprecatedDatabase {
            return Room.databaseBuilder(
                context,
                FieldRecordDeprecatedDatabase::class.java,
                DB_NAME
            )
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * The first call builds the shared database object; the lock covers both the build step
         * and the clearing below.
         */
        fun getInstance(context: Context): FieldRecordDeprecatedDatabase {
            // Fast path: once an instance exists, no lock is taken.
            INSTANCE?.let { return it }
            return synchronized(this) {
                // Rechecks inside the lock so that two racing first calls build only one database;
                // applicationContext keeps an Activity from being retained.
                INSTANCE ?: buildDatabase(context.applicationContext).also { db ->
                    // Every new instance starts with an empty table
                    db.fieldRecordDeprecatedDao().delete()
                    // Assigned only after the delete, so no thread can obtain the instance through
                    // the fast path before its table is cleared.
                    INSTANCE = db
                }
            }
        }
    }
}
