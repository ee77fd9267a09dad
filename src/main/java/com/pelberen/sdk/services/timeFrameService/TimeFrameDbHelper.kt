/*
 * Lazily built, unencrypted Room database "TimeFrame.db" for TimeFrame rows, using
 * TimeFrameConverter for days and frame types. Main-thread queries are not enabled, so blocking
 * DAO calls must run on a background thread, and a schema version change drops the stored frames.
 */
package com.pelberen.sdk.services.timeFrameService

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.pelberen.sdk.models.TimeFrame

@Database(
    entities = [TimeFrame::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(TimeFrameConverter::class)
abstract class TimeFrameDbHelper : RoomDatabase() {
    companion object {
        private var _instance: TimeFrameDbHelper? = null

        fun getDatabase(context: Context): TimeFrameDbHelper? {
            // Built on the first call, and later calls reuse it regardless of the context they
            // pass.
            if (_instance == null) {
                _instance =
                    Room
                        .databaseBuilder(
                            context,
                            TimeFrameDbHelper::class.java, "TimeFrame.db"
                        )
                        .fallbackToDestructiveMigration()
                        .build()
            }
            return _instance
        }
    }

    abstract fun timeFrameDao(): TimeFrameDao?
}
