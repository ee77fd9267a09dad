/*
 * Tests the Room DAOs of CallLogDbHelper on an in-memory database, built for each test instance
 * and closed after it. One test stores two call logs, changes a duration and reads one back field
 * by field, then trims the table with deleteOldest. The other writes a pinned id with raw SQL,
 * then reads and clears it through pinnedCallLogDao. Main-thread queries are allowed so the DAO
 * calls run directly on the test thread.
 */
package app.calllog2

import android.app.Application
import androidx.room.Room
import com.pelberen.sdk.models.CallLog
import com.pelberen.sdk.models.CallLogAction
import com.pelberen.sdk.models.CallLogState
import com.pelberen.sdk.models.contacts.MucAffiliation
import com.pelberen.sdk.services.callLogsService.callLogDbHelper.CallLogDbHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallLogDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CallLogDbHelper::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    /**
     * Every log gets the same date. deleteOldest(1) still removes ops, the first one inserted, so
     * the order it trims by is not told apart by date here.
     */
    private fun log(address: String) = CallLog().apply {
        callLogId = "id-$address"
        this.address = address
        date = Date(1_700_000_000_123L)
        callLogState = CallLogState.Missed
        callLogAction = CallLogAction.PTV
        typeOfChatMessage = CallLogAction.AudioMessage
        // Uses the last MucAffiliation constant; the read-back must match it exactly.
        affiliation = MucAffiliation.values().last()
        duration = 12
    }

    @Test
    fun aStoredCallLogComesBackWholeAndTheOldestGoesPastTheLimit() {
        val dao = db.callLogDao()
        dao.insert(log("ops"))
        dao.insert(log("medic"))
        // Replaces the duration of 12 with 40, for ops only.
        dao.updateDuration("id-ops", 40)

        val ops = dao.getAll().first { it.address == "ops" }
        assertEquals(Date(1_700_000_000_123L), ops.date)
        assertEquals(CallLogState.Missed, ops.callLogState)
        assertEquals(CallLogAction.PTV, ops.callLogAction)
        assertEquals(CallLogAction.AudioMessage, ops.typeOfChatMessage)
        assertEquals(MucAffiliation.values().last(), ops.affiliation)
        assertEquals(40L, ops.duration)

        // deleteOldest(2) leaves both of the 2 rows, and deleteOldest(1) leaves 1, so the argument
        // is the number of rows to keep.
        dao.deleteOldest(2)
        assertEquals(2, dao.getAll().size)
        dao.deleteOldest(1)
        assertEquals(listOf("medic"), dao.getAll().map { it.address })
    }

    @Test
    fun pinnedIdsAreReadAndCleared() {
        // Writes the row with raw SQL, straight into the PinnedCallLogs table.
        db.openHelper.writableDatabase.execSQL("INSERT INTO PinnedCallLogs (pinnedCallLogContactId) VALUES (?)", arrayOf("ops"))
        val pinned = db.pinnedCallLogDao()
        assertEquals(listOf("ops"), pinned.getAllPinnedIds())
        pinned.clear()
        assertTrue(pinned.getAllPinnedIds().isEmpty())
    }
}
