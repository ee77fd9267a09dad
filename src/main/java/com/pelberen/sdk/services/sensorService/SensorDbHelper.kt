/*
 * Builds and hands out the Room database for Sensor rows, encrypted through SQLCipher with the
 * passphrase from SqlCipherHelper, the same source MapEntityDbHelper uses. A schema version change
 * wipes the stored sensors instead of migrating them, and queries are allowed on the main thread.
 */
package com.pelberen.sdk.services.sensorService

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelberen.sdk.services.chatService.SqlCipherHelper
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory
import com.pelberen.sdk.models.Sensor
import sensor.SensorSource

@Database(
    entities = [Sensor::class],
    version = 1,
    exportSchema = false,
)
/**
 * Encrypted Room database "Sensor.db" for Sensor. One shared instance is built from the
 * first caller's context.
 */
abstract class SensorDbHelper : RoomDatabase() {
    companion object {
        private var _instance: SensorDbHelper? = null

        fun getDatabase(
            context: Context,
        ): SensorDbHelper? {
            // Built once, so later calls skip the builder and their context is not used.
            if (_instance == null) {
                _instance =
                    Room
                        .databaseBuilder(
                            context,
                            SensorDbHelper::class.java,
                            "Sensor.db",
                        ).run {
                            // The database is encrypted with SQLCipher using the stored passphrase
                            val passphrase = SqlCipherHelper.getDatabasePassphrase(context)
                            val supportFactory =
                                SupportFactory(SQLiteDatabase.getBytes(passphrase.toCharArray()))
                            // Setting the SQLCipher factory as the open helper makes every read
                            // and write go through the encrypted file.
                            openHelperFactory(supportFactory)
                        }
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build()
            }
            return _instance
        }
    }

    abstract fun sensorDao(): SensorSource?
}
