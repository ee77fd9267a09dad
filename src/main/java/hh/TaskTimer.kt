/*
 * Gives ReusableTimer a stop() that delegates to its cancelTasks().
 */
package hh

import timing.ReusableTimer

class TaskTimer(name: String) : ReusableTimer(name) {
    fun stop() = cancelTasks()
}
