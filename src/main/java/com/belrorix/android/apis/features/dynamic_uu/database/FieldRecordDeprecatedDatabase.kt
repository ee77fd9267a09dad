package com.belrorix.android.apis.features.dynamic_uu.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.belrorix.android.apis.features.dynamic_uu.dao.FieldRecordDeprecatedDao
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

/**
 * Version 1 with no exported schema; changing FieldRecordDeprecated's columns requires raising the
 * version.
 */
@Database(entities = [FieldRecordDeprecated::class], version = 1, exportSchema = false)
@TypeConverters(FieldRecordDeprecated.Converters::class)
abstract class FieldRecordDeprecatedDatabase : RoomDatabase() {
    abstract fun fieldRecordDeprecatedDao(): FieldRecordDeprecatedDao

    companion object {
        private const val DB_NAME = "field_records_deprecated"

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
         * Each call builds a new database object; the lock covers only the build step, not the
         * clearing below.
         */
        fun getInstance(context: Context): FieldRecordDeprecatedDatabase {
            val db = synchronized(this) {
                buildDatabase(context)
            }
            // Every new instance starts with an empty table
            db.fieldRecordDeprecatedDao().delete()
            return db
        }
    }
}
