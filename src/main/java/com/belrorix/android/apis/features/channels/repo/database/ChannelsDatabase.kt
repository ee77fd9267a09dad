/*
 * Keeps one process-wide Room database of channels, built lazily and reached through channelsDao.
 */
package com.belrorix.android.apis.features.channels.repo.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.belrorix.android.apis.features.channels.model.Channel

@Database(entities = [Channel::class], version = 1, exportSchema = false)
abstract class ChannelsDatabase : RoomDatabase() {
    abstract fun channelsDao(): ChannelsDao

    companion object {

        /**
         * Volatile, so a database assigned by one thread is visible to others on the unlocked
         * first read.
         */
        @Volatile
        private var INSTANCE: ChannelsDatabase? = null

        private const val DB_NAME = "channel"

        private fun buildDatabase(context: Context): ChannelsDatabase {
            // With destructive fallback, a version change that has no migration drops the tables,
            // losing the stored channels.
            return Room.databaseBuilder(context, ChannelsDatabase::class.java, DB_NAME)
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * Returns the shared database, building it on first use.
         */
        fun getInstance(context: Context): ChannelsDatabase {
            return INSTANCE ?: synchronized(this) {
                // The second check inside the lock makes sure threads racing past the first check
                // build only one database. The application context avoids holding on to an
                // Activity.
                INSTANCE ?: buildDatabase(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
