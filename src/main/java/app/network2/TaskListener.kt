/*
 * Callback with one argument-free, result-free method for running a unit of work.
 */
package app.network2

interface TaskListener {
    fun execute()
}
