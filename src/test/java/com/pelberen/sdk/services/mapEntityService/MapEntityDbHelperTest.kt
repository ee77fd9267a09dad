/*
 * Checks that POIs and geofences written to the map entity database come back with their list,
 * nested list, enum and object fields intact, including a POI whose exposure is null. Room's
 * LiveData queries are read synchronously: the setup swaps the arch task executor for one that
 * runs every task at once on the calling thread, and the current() extension observes a LiveData
 * and returns what it delivered during that call.
 */
package com.pelberen.sdk.services.mapEntityService

import android.app.Application
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.lifecycle.LiveData
import com.pelberen.sdk.models.entities.GeofenceExtendedData
import com.pelberen.sdk.models.entities.poi.Exposure
import com.pelberen.sdk.models.entities.poi.PoiExtendedData
import com.pelberen.sdk.services.mapEntityService.mapDbHelper.MapEntityDbHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.FakeAndroidKeyStore
import testsupport.clearSingleton

/** MapEntity.db keeps the POIs and geofences the map shows, with their list and JSON columns. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapEntityDbHelperTest {

    @Before
    fun runRoomInline() {
        FakeAndroidKeyStore.install()
        clearSingleton(MapEntityDbHelper::class.java, "_instance")
        // Room runs LiveData queries on the disk IO executor and posts results to the main thread;
        // running both inline and reporting the main thread lets observeForever get its value
        // before current() returns.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
    }

    /**
     * Passing null restores the default executor, so later tests do not run tasks inline.
     */
    @After
    fun restore() = ArchTaskExecutor.getInstance().setDelegate(null)

    private fun <T> LiveData<T>.current(): T? {
        var value: T? = null
        // observeForever needs no lifecycle owner; with the inline executor the value arrives
        // during this call, otherwise current() would return null.
        observeForever { value = it }
        return value
    }

    @Test
    fun poisAndGeofencesAreReadBackAsStored() {
        val db = MapEntityDbHelper.getDatabase(RuntimeEnvironment.getApplication())!!
        db.poiDao()!!.insert(PoiExtendedData().apply {
            id = "p1"; displayName = "Hydrant"; severity = 2
            location = mutableListOf(32.1, 34.8)
            symbol = "fire"
            exposure = Exposure().apply { type = "contacts"; contacts = listOf("u1") }
            editPermission = PoiExtendedData.EditPermission.dispatchers
        })
        // A second POI with exposure set to null checks that the column stores and restores null
        // rather than an empty object.
        db.poiDao()!!.insertAll(listOf(PoiExtendedData().apply { id = "p2"; exposure = null }))
        db.geofenceDao()!!.insert(GeofenceExtendedData().apply {
            id = "g1"; proximity = 50; isActive = true
            area = listOf(listOf(listOf(1.0, 2.0), listOf(3.0, 4.0)))
            affectedContacts = listOf("u1", "u2")
        })

        // Sorting by id puts p1 first and p2 second, whatever order the query returns.
        val pois = db.poiDao()!!.getAllLive().current()!!.sortedBy { it.id }
        val hydrant = pois[0]
        // Location and severity are compared as strings, so they must print exactly as [32.1,
        // 34.8] and 2.
        assertEquals(listOf("Hydrant", "fire", "[32.1, 34.8]", "2"),
            listOf(hydrant.displayName, hydrant.symbol, hydrant.location.toString(), hydrant.severity.toString()))
        assertEquals(listOf("u1"), hydrant.exposure.contacts)
        assertEquals(PoiExtendedData.EditPermission.dispatchers, hydrant.editPermission)
        assertNull(pois[1].exposure)

        val fence = db.geofenceDao()!!.getAllLive().current()!!.single()
        // The three-level area list must come back with the same nesting and values.
        assertEquals(listOf(listOf(listOf(1.0, 2.0), listOf(3.0, 4.0))), fence.area)
        assertEquals(listOf("u1", "u2"), fence.affectedContacts)
        assertEquals(50, fence.proximity)
    }
}
