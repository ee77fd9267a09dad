package foreground

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the app's activities between their start and stop; the app is in the foreground while
 * the count is above zero.
 */
object ForegroundTracker {

    private val started = AtomicInteger()

    fun onActivityStarted() {
        started.incrementAndGet()
    }

    fun onActivityStopped() {
        started.updateAndGet { (it - 1).coerceAtLeast(0) }
    }

    fun activityStarted() = onActivityStarted()

    fun activityStopped() = onActivityStopped()

    fun activityAdded() = onActivityStarted()

    fun activityRemoved() = onActivityStopped()
}
