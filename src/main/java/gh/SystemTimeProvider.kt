package gh

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Gives the current time from the system clock.
 */
class SystemTimeProvider {
    fun now(): Instant = Clock.System.now()
}
