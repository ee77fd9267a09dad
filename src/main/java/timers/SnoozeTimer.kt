/*
 * A ReusableTimer named SnoozeTimer; kill cancels every scheduled task.
 */
package timers

import timing.ReusableTimer

class SnoozeTimer : ReusableTimer("SnoozeTimer") {
    fun kill() = cancelTasks()
}
