/*
 * Keeps contacts in an encrypted Room database of one entity, using SQLCipher, and hands out one
 * shared instance. The first getDatabase call reads the passphrase, wires in the SQLCipher factory
 * and builds the database, and later calls return the same object. Upgrading a version 9 file runs
 * a hand-written migration that copies rows into the renamed table. Any other version change
 * without a migration drops and recreates the tables.
 */
package com.pelberen.sdk.services.contactsService

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pelberen.sdk.models.contacts.Contact
import com.pelberen.sdk.services.chatService.SqlCipherHelper
import app.contacts.ContactListView
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

/**
 * The version must stay in step with the migrations: raising it without adding a Migration from 10
 * lets the destructive fallback wipe the stored contacts.
 */
@Database(
        entities = [Contact::class], version = 10
)
abstract class ContactDbHelper : RoomDatabase() {

    abstract fun contactDao(): ContactListView

    companion object {

        /** The only instance  */
        private var INSTANCE: ContactDbHelper? = null

        // Moves the old `Contacts` table into the new `Contact` table, defaulting null flags to 0
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The new table declares most flag and counter columns NOT NULL, so the copy below
                // succeeds only once the old table holds no nulls in them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Contact` (`id` TEXT PRIMARY KEY NOT NULL, `displayName` TEXT, `audioSupport` INTEGER  NOT NULL, `videoSupport` INTEGER  NOT NULL, `mapSupport` INTEGER  NOT NULL, `messageSupport` INTEGER  NOT NULL, `mutePtt` INTEGER  NOT NULL, `muteChat` INTEGER  NOT NULL, `favorite` INTEGER  NOT NULL, `enabledPttLocking` INTEGER  NOT NULL, `isPinned` INTEGER  NOT NULL, `type` INTEGER, `pttTime` INTEGER  NOT NULL, `priority` INTEGER  NOT NULL, `role` TEXT, `department` TEXT, `shortCode` TEXT, `info` TEXT, `phone` TEXT, `email` TEXT, `color` TEXT, `pushToAction` TEXT, `permission` TEXT, `groupOnlyBroadcast` INTEGER  NOT NULL, `isGroupAdmin` INTEGER  NOT NULL, `location` TEXT)")

                // These updates must run before the INSERT, because a row with a null audioSupport
                // would otherwise be copied into a NOT NULL column and abort the whole migration.
                db.execSQL("UPDATE Contacts SET audioSupport = 0 WHERE audioSupport IS NULL")
                db.execSQL("UPDATE Contacts SET videoSupport = 0 WHERE videoSupport IS NULL")
                db.execSQL("UPDATE Contacts SET mapSupport = 0 WHERE mapSupport IS NULL")
                db.execSQL("UPDATE Contacts SET messageSupport = 0 WHERE messageSupport IS NULL")
                db.execSQL("UPDATE Contacts SET mute = 0 WHERE mute IS NULL")
                db.execSQL("UPDATE Contacts SET muteChat = 0 WHERE muteChat IS NULL")
                db.execSQL("UPDATE Contacts SET isFavorites = 0 WHERE isFavorites IS NULL")
                db.execSQL("UPDATE Contacts SET columnPttLocking = 0 WHERE columnPttLocking IS NULL")
                db.execSQL("UPDATE Contacts SET isPinned = 0 WHERE isPinned IS NULL")
                db.execSQL("UPDATE Contacts SET columnPttTime = 0 WHERE columnPttTime IS NULL")
                db.execSQL("UPDATE Contacts SET columnPriority = 0 WHERE columnPriority IS NULL")


                // Columns are matched by position: mute becomes mutePtt, isFavorites becomes
                // favorite, columnPttLocking becomes enabledPttLocking, the other column-prefixed
                // names lose the prefix, and groupOnlyBroadcast and isGroupAdmin get 0 for every
                // copied row.
                db.execSQL("""
                    INSERT INTO `Contact` (`id`, `displayName`, `audioSupport`, `videoSupport`, `mapSupport`, `messageSupport`, `mutePtt`, `muteChat`, `favorite`, `enabledPttLocking`, `isPinned`, `type`, `pttTime`, `priority`, `role`, `department`, `shortCode`, `info`, `phone`, `email`, `color`, `pushToAction`, `permission`, `groupOnlyBroadcast`, `isGroupAdmin`, `location`) SELECT `id`, `displayName`, `audioSupport`, `videoSupport`, `mapSupport`, `messageSupport`, `mute`, `muteChat`, `isFavorites`, `columnPttLocking`, `isPinned`, `type`, `columnPttTime`, `columnPriority`, `role`, `department`, `shortCode`, `columnInfo`, `phone`, `email`, `color`, `pushToAction`, `permission`, 0, 0, `columnLocation`FROM `Contacts`""".trimIndent())
                db.execSQL("DROP TABLE `Contacts`")
            }
        }

        fun getDatabase(
                appContext: Context
        ): ContactDbHelper? {
            if (INSTANCE == null) {
                // The file is named Contacts.db, and allowMainThreadQueries lets DAO calls run on
                // the UI thread.
                val dbRoomBuilder = Room.databaseBuilder(
                        appContext, ContactDbHelper::class.java, "Contacts.db"
                )
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                val passphrase = SqlCipherHelper.getDatabasePassphrase(appContext)
                // The passphrase becomes the SQLCipher key, so it has to be the same on every
                // start for the existing encrypted file to open.
                val sqliteFactory = SupportFactory(SQLiteDatabase.getBytes(passphrase.toCharArray()))

                // Registering the migration lets a version 9 file keep its contacts instead of
                // taking the destructive path.
                INSTANCE = dbRoomBuilder.openHelperFactory(sqliteFactory)
                    .addMigrations(MIGRATION_9_10)
                    .build()
            }
            return INSTANCE
        }
    }
}
