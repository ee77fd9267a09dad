package com.belrorix.android.apis.features.dynamic.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.belrorix.android.apis.features.dynamic.dao.FieldRecordDao
import com.belrorix.android.apis.features.dynamic.model.FieldRecord

/**
 * Field record database
 * Stores the field records of the form
 */
@Database(
    entities = [FieldRecord::class], version = 2, exportSchema = false
)
abstract class FieldRecordDatabase : RoomDatabase() {
    abstract fun fieldRecordDao(): FieldRecordDao

    companion object {

        private const val DB_NAME = "field_records"

        @Volatile
        private var instance: FieldRecordDatabase? = null

        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context, FieldRecordDatabase::class.java, DB_NAME
            )
                .fallbackToDestructiveMigration().build()

        /**
         * Get the data base.
         */
        fun getInstance(
            context: Context
        ): FieldRecordDatabase {
            val data: FieldRecordDatabase

            // The lock covers building and the first clear; buildDatabase runs on the first call and
            // the instance is kept here.
            synchronized(this) {
                data = instance ?: buildDatabase(context.applicationContext).also {
                    // The FieldRecord table is emptied once, when the database is built, so records
                    // stored later survive each later getInstance call.
                    it.fieldRecordDao().delete()
                    instance = it
                }
            }
            return data
        }
    }
}
