/*
 * Repeats a callback on a ReusableTimer; stop and release both cancel it, and start can then
 * schedule again.
 */
package timers

import timing.ReusableTimer
import kotlin.concurrent.timerTask

class RefreshTimer(name: String) : ReusableTimer(name) {
    fun start(f: () -> Unit, delayMs: Long, periodMs: Long) = schedule(timerTask { f() }, delayMs, periodMs)

    fun stop() = cancelTasks()

    fun release() = cancelTasks()
}
