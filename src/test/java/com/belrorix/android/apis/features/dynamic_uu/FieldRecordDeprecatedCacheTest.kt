/*
 * Checks the user-update form's Room cache on an in-memory database. Records of two templates go
 * in through insertAll, get returns only one template's records with their choice values, ids,
 * current answer and field type, all returns every record, and delete empties the table.
 */
package com.belrorix.android.apis.features.dynamic_uu

import android.app.Application
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.belrorix.android.apis.features.dynamic_uu.database.FieldRecordDeprecatedDatabase
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The user-update form's local cache: records kept per template, through the database's own DAO. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FieldRecordDeprecatedCacheTest {

    @Test
    fun recordsComeBackPerTemplateWithTheirChoicesAndAreClearedTogether() = runBlocking {
        // In memory, so nothing outlives the test, and allowMainThreadQueries lets the DAO run
        // inside runBlocking on the test thread.
        val db = Room.inMemoryDatabaseBuilder(
            RuntimeEnvironment.getApplication(), FieldRecordDeprecatedDatabase::class.java
        ).allowMainThreadQueries().build()
        val dao = db.fieldRecordDeprecatedDao()
        val status = FieldRecordDeprecated(
            templateId = 7, id = 1, type = "radio", title = "Status",
            values = listOf(FieldRecordDeprecated.Value(11, "On scene", 1), FieldRecordDeprecated.Value(12, "Done", 2))
        ).apply { fieldValue.value = "Done" }
        val note = FieldRecordDeprecated(templateId = 8, id = 2, type = "textbox", value = "x")

        dao.insertAll(listOf(status, note))

        val form = dao.get(7)
        assertEquals(1, form.size)
        assertEquals(listOf("On scene", "Done"), form[0].values!!.map { it.value })
        assertEquals(12, form[0].values!![1].id)
        assertEquals("Done", form[0].fieldValue.value)
        // fieldType is derived from the type string, here "radio".
        assertEquals(FieldRecordDeprecated.FieldType.Radio, form[0].fieldType)
        assertEquals(2, dao.all().size)

        // delete takes no template and clears the records of both.
        dao.delete()
        assertTrue(dao.all().isEmpty())
        db.close()
    }
}
