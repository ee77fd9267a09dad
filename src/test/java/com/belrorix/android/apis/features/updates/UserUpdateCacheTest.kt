/*
 * Robolectric test of the status-update cache: it inserts two UserUpdate rows through the DAO,
 * reads them back as a list, by id and by status action, then clears the table. The calls run on
 * Dispatchers.IO inside runBlocking.
 */
package com.belrorix.android.apis.features.updates

import android.app.Application
import com.belrorix.android.apis.features.updates.database.UserUpdateDatabase
import com.belrorix.android.apis.features.updates.model.UserUpdates.UserUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The status updates the user can report, kept on the device between the server's answers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserUpdateCacheTest {

    @Test
    fun statusesAreKeptFoundByIdAndActionAndCleared() = runBlocking(Dispatchers.IO) {
        val dao = UserUpdateDatabase.getInstance(RuntimeEnvironment.getApplication()).userUpdateDao()
        val exposed = UserUpdate(3, "Exposed", "http://icons/3.png", true, false, 2, null, 12, "Health")
            .apply { userText = "met a patient" }
        // The second row uses nulls and -1, so empty optional fields must also survive a round
        // trip.
        val healthy = UserUpdate(4, "Healthy", null, false, true, 0, null, -1, null)

        dao.insertAll(listOf(exposed, healthy))

        // The ids are sorted so the check does not depend on the order all() returns.
        assertEquals(listOf(3, 4), dao.all().map { it.id }.sorted())
        assertEquals(exposed, dao.get(3))
        // userText is set after construction, so it is checked on its own as well as through
        // equality.
        assertEquals("met a patient", dao.get(3).userText)
        // Looks up the row whose sixth constructor argument is 2, the "Exposed" row, and expects
        // that value to map to StatusAction.Exposed.
        assertEquals(UserUpdate.StatusAction.Exposed, dao.getByStatusAction(2).getStatusAction())

        // delete() takes no arguments and empties the whole table.
        dao.delete()
        assertEquals(emptyList<Int>(), dao.all().map { it.id })
    }
}
