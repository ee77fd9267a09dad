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

        private const val DB_NAME = "channel"

        private fun buildDatabase(context: Context): ChannelsDatabase {
            return Room.databaseBuilder(context, ChannelsDatabase::class.java, DB_NAME)
                .fallbackToDestructiveMigration()
                .build()
        }

        /**
         * Builds a new database on every call and then empties the channel table, so channels
         * stored earlier never survive a call.
         */
        fun getInstance(context: Context): ChannelsDatabase {
            return synchronized(this) {
                buildDatabase(context)
            }.also {
                it.channelsDao().deleteAll()
            }
        }
    }
}
