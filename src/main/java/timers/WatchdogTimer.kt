/*
 * Runs a callback once after a delay; clear and destroy cancel pending runs, and destroy returns
 * this timer for chaining.
 */
package timers

import timing.ReusableTimer
import kotlin.concurrent.timerTask

class WatchdogTimer(name: String) : ReusableTimer(name) {
    fun clear() = cancelTasks()

    fun destroy(): WatchdogTimer = apply { cancelTasks() }

    fun runAfter(f: () -> Unit, delayMs: Long) = schedule(timerTask { f() }, delayMs)
}
