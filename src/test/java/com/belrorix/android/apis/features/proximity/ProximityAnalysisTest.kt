/*
 * Sets a static Intersections config, records a path through the engine's locationsInterface and
 * inserts almanac sites through debugInterface's DAO. It then checks that analyse() returns only
 * the stay that is both long enough and close enough. analyse also posts its result to
 * PathsAnalyser.liveData, which becomes readable only after the main looper is idled. Because the
 * config is static, @After invalidates it so it cannot leak into other tests.
 */
package com.belrorix.android.apis.features.proximity

import android.app.Application
import android.location.Location
import android.os.Looper
import com.belrorix.android.apis.features.proximity.intersections.Intersections
import com.belrorix.android.apis.features.proximity.intersections.common.IntersectionsConfig
import com.belrorix.android.apis.features.proximity.intersections.model.AlmanacEntry
import com.belrorix.android.apis.features.proximity.intersections.model.PathsAnalyser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import time.Clock
import time.TimeUtil
import java.util.concurrent.TimeUnit

/** The proximity check: the user's recorded path crossed with the almanac's listed sites. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProximityAnalysisTest {

    private val context = RuntimeEnvironment.getApplication()
    private val minute = TimeUnit.MINUTES.toMillis(1)

    /**
     * The config lives on the Intersections class, not the instance, so it would otherwise persist
     * into the next test.
     */
    @After
    fun reset() = Intersections.invalidateConfig()

    /**
     * Each fix has 5 m accuracy, well under the 20 m encounter distance set in the test.
     */
    private fun fix(lat: Double, lon: Double, time: Long) = Location("gps").apply {
        latitude = lat
        longitude = lon
        this.time = time
        accuracy = 5f
    }

    /**
     * The id comes back as almanacId, and "$id street" comes back as the encounter's address.
     */
    private fun site(id: String, lat: Double, lon: Double, from: Long, to: Long) =
        AlmanacEntry(0, id, from, to, lat, lon, "", "$id street", "LISTED", id)

    @Test
    fun aLongEnoughStayNearAListedSiteIsAnEncounterWhileShortOrDistantOnesAreNot() = runBlocking {
        // Encounters last 10 minutes or more, within 20 meters.
        Intersections.setConfig(IntersectionsConfig(TimeUtil.minutes(10), 20, TimeUtil.days(14), null))
        val engine = Intersections(context)
        // Three hours back, so every fix and site window below lies in the past.
        val t0 = Clock.now() - TimeUnit.HOURS.toMillis(3)
        val path = engine.locationsInterface
        (0..3).forEach { path.reportLocation(fix(32.08000, 34.78000, t0 + it * 5 * minute)) } // 15 min at the clinic
        (0..1).forEach { path.reportLocation(fix(32.10000, 34.80000, t0 + (60 + it * 2) * minute)) } // 2 min at the market
        path.reportLocation(fix(32.09900, 34.79900, t0 + 90 * minute)) // a kilometre from the school
        engine.debugInterface.almanacDao().insertAll(listOf(
            site("clinic", 32.08001, 34.78001, t0 - 60 * minute, t0 + 60 * minute),
            site("market", 32.10000, 34.80000, t0, t0 + 120 * minute),
            site("school", 32.09000, 34.79000, t0, t0 + 120 * minute)
        ))
        // 4 clinic fixes + 2 market fixes + 1 school fix = 7, all at or after t0.
        assertEquals(7, path.getLocationsSince(t0).size)

        // The clinic fixes span 0–15 min, about 1 m from the site and inside its window. The
        // market stay is 2 min, under 10. The school fix is about 1 km away, beyond 20 m. So only
        // the clinic qualifies.
        val encounters = engine.analyse()

        assertEquals(listOf("clinic"), encounters.map { it.almanacId })
        assertEquals(t0, encounters[0].startTime)
        // Duration runs from the first clinic fix to the last: 3 gaps of 5 min = 15 min.
        assertEquals(15 * minute, encounters[0].overallDuration.inMilliseconds())
        assertEquals("clinic street", encounters[0].address)
        // The result is posted to the main looper, so it runs there before the LiveData holds it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(encounters, PathsAnalyser.liveData.value)

        // Without a policy's configuration nothing is analysed.
        Intersections.invalidateConfig()
        // The same engine with no config returns an empty list instead of failing.
        assertTrue(engine.analyse().isEmpty())
    }
}
