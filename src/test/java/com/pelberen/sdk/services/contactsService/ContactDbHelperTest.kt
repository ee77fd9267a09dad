/*
 * Checks that opening the contacts database over a file left at schema version 9 carries its row
 * into the newer table, and that the DAO then reads, updates and inserts contacts. The test builds
 * the old file by hand with raw SQLite and clears the helper's cached instance so getDatabase
 * opens that file afresh, then drives the DAO.
 */
package com.pelberen.sdk.services.contactsService

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.FakeAndroidKeyStore
import testsupport.clearSingleton

/** Contacts.db: a version 9 file is moved to the version 10 `Contact` table on open, then serves the DAO. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContactDbHelperTest {

    @Test
    fun version9ContactsAreMigratedAndStoredContactsReadBack() {
        val context = RuntimeEnvironment.getApplication()
        // The fake key store is installed before the database is opened, since Robolectric
        // provides none.
        FakeAndroidKeyStore.install()
        // Without clearing the cached instance, a database opened earlier in the same process
        // would be handed back and the version 9 file never migrated.
        clearSingleton(ContactDbHelper::class.java, "INSTANCE")
        // getDatabasePath only names the file, so its directory is created for SQLite to write the
        // old file there.
        val file = context.getDatabasePath("Contacts.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE Contacts (id TEXT PRIMARY KEY NOT NULL, displayName TEXT, audioSupport INTEGER, videoSupport INTEGER, mapSupport INTEGER, messageSupport INTEGER, mute INTEGER, muteChat INTEGER, isFavorites INTEGER, columnPttLocking INTEGER, isPinned INTEGER, type INTEGER, columnPttTime INTEGER, columnPriority INTEGER, role TEXT, department TEXT, shortCode TEXT, columnInfo TEXT, phone TEXT, email TEXT, color TEXT, pushToAction TEXT, permission TEXT, columnLocation TEXT)")
            old.execSQL("INSERT INTO Contacts (id, displayName, audioSupport, mute, isFavorites, columnInfo) VALUES ('u1', 'Dana', 1, 1, NULL, 'night shift')")
            // The user version of 9 makes the helper treat the file as the old schema and migrate
            // it on open; the connection closes when use ends, before the helper opens the file.
            old.version = 9
        }

        val dao = ContactDbHelper.getDatabase(context)!!.contactDao()
        // single() also asserts that the one old row became exactly one contact.
        val migrated = dao.getContacts().single()
        assertEquals("Dana", migrated.displayName)
        assertTrue(migrated.isAudioSupport)
        // The old mute column of 1 comes through as isMutePtt.
        assertTrue(migrated.isMutePtt)
        // A NULL isFavorites is read as false rather than failing the migration.
        assertFalse(migrated.isFavorite)
        assertEquals("night shift", migrated.info)

        migrated.displayName = "Dana R."
        dao.update(migrated)
        dao.insertAll(listOf(com.pelberen.sdk.models.contacts.Contact().apply { id = "u2"; displayName = "Eli" }))
        // Sorting makes the check independent of the order the DAO returns rows in.
        assertEquals(listOf("Dana R.", "Eli"), dao.getContacts().map { it.displayName }.sorted())
    }
}
