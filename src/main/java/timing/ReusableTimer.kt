package timing

import java.util.Timer
import java.util.TimerTask

/**
 * A named java.util.Timer that can be scheduled again after its tasks are cancelled: cancelling
 * ends the timer thread, and the next schedule starts a new one.
 */
open class ReusableTimer(private val name: String = "ReusableTimer") {
    private var timer: Timer? = null

    @Synchronized
    private fun timer(): Timer = timer ?: Timer(name, true).also { timer = it }

    @Synchronized
    fun schedule(task: TimerTask, delayMs: Long) = timer().schedule(task, delayMs)

    @Synchronized
    fun schedule(task: TimerTask, delayMs: Long, periodMs: Long) = timer().schedule(task, delayMs, periodMs)

    /**
     * True from the first schedule until the tasks are cancelled.
     */
    @Synchronized
    fun isRunning() = timer != null

    @Synchronized
    fun purge() {
        timer?.purge()
    }

    @Synchronized
    fun cancelTasks() {
        timer?.cancel()
        timer = null
    }

    fun dispose() = cancelTasks()
}
