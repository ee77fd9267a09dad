package com.pelberen.sdk.services.eventCollecting.eventCollectorDb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.eventstore.EventCollectorDao
import com.pelberen.sdk.models.eventCollecting.EventCollectorData

@Database(
    entities = [EventCollectorData::class],
    version = 1,
    exportSchema = false
)
/**
 * Room database for EventCollectorData rows in "EventCollecting.db". One shared instance is handed out,
 * and any schema version change drops the stored events instead of migrating them.
 */
abstract class EventCollectorDbHelper : RoomDatabase() {
    companion object {
        private var _instance: EventCollectorDbHelper? = null

        fun getDatabase(context: Context): EventCollectorDbHelper? {
            // The context from the first call builds the instance. Later calls return that
            // instance whatever context they pass.
            if (_instance == null) {
                _instance =
                    Room.databaseBuilder(
                        context,
                        EventCollectorDbHelper::class.java,
                        "EventCollecting.db"
                    )
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build()
            }
            return _instance
        }
    }

    abstract fun eventCollectorDao(): EventCollectorDao?
}
