/*
 * Encrypted Room database "MapEntity.db" for task, geofence and POI rows, reached through one
 * lazily built instance. The first getDatabase call sets SQLCipher as the open helper, and later
 * calls return the same object whatever context they pass. A schema version change drops the
 * stored rows instead of migrating them, and queries may run on the main thread.
 */
package com.pelberen.sdk.services.mapEntityService.mapDbHelper

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelberen.sdk.models.entities.GeofenceExtendedData
import com.pelberen.sdk.models.entities.TaskEntity
import com.pelberen.sdk.models.entities.poi.PoiExtendedData
import com.pelberen.sdk.services.chatService.SqlCipherHelper
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

@Database(
    entities = [
        TaskEntity::class,
        GeofenceExtendedData::class,
        PoiExtendedData::class,
    ],
    version = 1,
    exportSchema = false
)
abstract class MapEntityDbHelper : RoomDatabase() {
    companion object {
        /**
         * Null until the first getDatabase call, then kept for the life of the process.
         */
        private var _instance: MapEntityDbHelper? = null


        fun getDatabase(context: Context): MapEntityDbHelper? {
            if (_instance == null) {
                _instance =
                    Room
                        .databaseBuilder(
                            context,
                            MapEntityDbHelper::class.java, "MapEntity.db"
                        )
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .run {
                            // The database is encrypted with SQLCipher using the stored passphrase
                            val passphrase = SqlCipherHelper.getDatabasePassphrase(context)
                            // getDatabasePassphrase must return the same passphrase on every launch, or
                            // the existing encrypted file cannot be opened.
                            val supportFactory = SupportFactory(SQLiteDatabase.getBytes(passphrase.toCharArray()))
                            // Swapping in the SQLCipher factory before build makes Room open the
                            // file encrypted rather than as plain SQLite.
                            this.openHelperFactory(supportFactory)
                        }
                        .build()
            }
            return _instance
        }
    }


    abstract fun taskDao(): TaskDao?
    abstract fun geofenceDao(): GeofenceDao?
    abstract fun poiDao(): PoiDao?
}
