package com.belrorix.android.apis.features.updates.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.belrorix.android.apis.features.updates.dao.UserUpdateDao
import com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate

@Database(entities = arrayOf(UserUpdate::class), version = 1, exportSchema = false)
abstract class UserUpdateDatabase : RoomDatabase() {
    abstract fun userUpdateDao(): UserUpdateDao

    companion object {

        private const val DB_NAME = "user_updates"

        /**
         * Builds the database and clears any previously stored updates.
         *
         * @param context The context.
         * @return the database.
         */
        fun getInstance(context: Context): UserUpdateDatabase {
            // The lock only serializes building. Every call still creates a new database object.
            val database = synchronized(this) {
                buildDatabase(context)
            }
            // Runs synchronously on the calling thread and wipes stored updates on each call, so
            // callers start from an empty table.
            database.userUpdateDao().delete()
            return database
        }

        private fun buildDatabase(context: Context): UserUpdateDatabase {
            // A schema version change drops the table instead of migrating it.
            return Room.databaseBuilder(
                context,
                UserUpdateDatabase::class.java,
                DB_NAME
            )
                .fallbackToDestructiveMigration()
                .build()
        }

    }
}
