package time

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Ages, deadlines and unset times in the units the location, SOS and message code read them. */
class ClockTest {

    @Test
    fun agesAndDeadlinesCountFromNow() {
        val now = Clock.now()

        assertEquals(90L, Clock.secondsSince(now - 90_500L))
        assertTrue(Clock.remainingSeconds(Clock.afterSeconds(60L)) in 59L..60L)
        assertEquals(0L, Clock.clamp(now - 1_000L))
        assertTrue(Clock.hasPassed(now - 1L) && Clock.isInFuture(now + 60_000L))
        assertTrue(Clock.isUnset(-1L) && !Clock.isValid(0L))
        assertTrue(now - 60_000L in Clock.window(-5..0))
        assertFalse(now - 6 * 60_000L in Clock.window(-5..0))
    }
}
