/*
 * A named reusable timer whose stop() and release() both just cancel its scheduled tasks.
 */
package app.timer

import timing.ReusableTimer

class SosTimer(name: String) : ReusableTimer(name) {
    fun stop() = cancelTasks()

    fun release() = cancelTasks()
}
