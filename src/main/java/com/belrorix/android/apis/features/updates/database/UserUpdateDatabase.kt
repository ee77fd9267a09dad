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

        @Volatile
        private var INSTANCE: UserUpdateDatabase? = null

        /**
         * Builds the shared database on the first call and clears any previously stored updates.
         *
         * @param context The context.
         * @return the database.
         */
        fun getInstance(context: Context): UserUpdateDatabase {
            INSTANCE?.let { return it }
            return synchronized(this) {
                INSTANCE ?: buildDatabase(context.applicationContext).also { database ->
                    // Runs synchronously on the calling thread and wipes stored updates when the
                    // database is built, so callers start from an empty table.
                    database.userUpdateDao().delete()
                    INSTANCE = database
                }
            }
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
