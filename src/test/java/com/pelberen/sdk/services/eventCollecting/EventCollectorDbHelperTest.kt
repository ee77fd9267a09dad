/*
 * Checks the event queue's round trip: an event with type, user, details, location and timestamp,
 * and one with only a user, are inserted, read back in the order inserted, and then cleared with
 * deleteAll.
 */
package com.pelberen.sdk.services.eventCollecting

import android.app.Application
import com.pelberen.sdk.models.eventCollecting.AdditionalDetails
import com.pelberen.sdk.models.eventCollecting.EventCollectorData
import com.pelberen.sdk.models.eventCollecting.EventCollectorType
import com.pelberen.sdk.models.eventCollecting.Location
import com.pelberen.sdk.services.eventCollecting.eventCollectorDb.EventCollectorDbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.clearSingleton

/** EventCollecting.db queues collected events, with their details and location, until they are sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventCollectorDbHelperTest {

    @Test
    fun queuedEventsComeBackWholeAndAreClearedAfterSending() {
        // Dropping the cached instance gives this test a database of its own rather than one
        // another test opened.
        clearSingleton(EventCollectorDbHelper::class.java, "_instance")
        val queue = EventCollectorDbHelper.getDatabase(RuntimeEnvironment.getApplication())!!.eventCollectorDao()!!
        queue.insert(EventCollectorData(eventCollectorType = EventCollectorType.RESTFailure, userId = "u1",
            additionalDetails = AdditionalDetails(additionalMessage = "Got 500"), location = Location(34.8, 32.1), timestamp = 1700000000L))
        // An event with only a user id shows every other field can stay at its default.
        queue.insert(EventCollectorData(userId = "u2"))

        // Destructuring assumes getAll returns exactly the two rows in insertion order.
        val (failure, plain) = queue.getAll()
        // The details' additionalMessage reads back as freeText, and Location(34.8, 32.1) yields
        // lon 34.8 and lat 32.1, so the constructor takes longitude first.
        assertEquals(listOf(EventCollectorType.RESTFailure, "u1", "Got 500", 34.8, 32.1, 1700000000L),
            listOf(failure.eventCollectorType, failure.userId, failure.additionalDetails?.freeText, failure.location?.lon, failure.location?.lat, failure.timestamp))
        assertEquals("u2", plain.userId)

        queue.deleteAll()
        assertTrue(queue.getAll().isEmpty())
    }
}
