/*
 * Starts a thread that prepares a Looper and a Handler, then accepts jobs through post with an
 * optional delay. post and the thread's setup block share this object's monitor, so jobs arriving
 * before setup are queued and drained in order. shutdown posts a PoisonPill that quits the looper,
 * after which the thread tears down and its state becomes DEAD.
 */
package com.belrorix.android.apis.utils.threading

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Runs an Android Looper on its own thread; jobs posted before the handler exists wait in
 * earlyBirds and run first, delayed ones then wait out their delay from the time of posting.
 */
class LooperThread {
  private val runnableWrapper = RunnableWrapper()
  private var handler: Handler? = null
  /**
   * isValid reads this to refuse posts once the state is SHUTTING_DOWN or DEAD, and only this
   * class changes it.
   */
  var state = State.INITIALISING
    private set
  private var looper: Looper? = null
  private val thread = Thread(runnableWrapper)
  private val earlyBirds = ConcurrentLinkedQueue<() -> Unit>()

  init {
    // Starting the thread here means the handler stays null until RunnableWrapper's setup block
    // runs on the new thread.
    thread.start()
  }

  /**
   * Runs the jobs in posting order; a job that throws stops the drain and leaves the rest in the
   * queue.
   */
  private fun handleImmediateRunnables(immediateRunnables: ConcurrentLinkedQueue<() -> Unit>) {
    var r = immediateRunnables.poll()
    while (r != null) {
      r.invoke()
      r = immediateRunnables.poll()
    }
  }

  fun cleanup() {
    handler?.removeCallbacks(runnableWrapper)
  }

  fun interrupt() {
    looper?.thread?.interrupt()
  }

  fun setName(name: String): LooperThread {
    if (isValid(this)) {
      thread.name = name
    }
    return this
  }

  fun shutdown() = LooperThread.shutdown(this)

  fun post(runnable: Runnable) = post({ runnable.run() })

  /**
   * Locks the same monitor as the setup block, so a job posted before setup lands in earlyBirds
   * before the drain runs. For example, a 500 ms job posted at uptime 1000 before the handler
   * exists is later posted for uptime 1500, so only the remaining wait is kept.
   */
  fun post(job: () -> Unit, delay: Long = 0L): LooperThread? {
    return synchronized(this) {
      if (isValid(this)) {
        wrap(job).let { safeJob ->
          handler?.run {
            if (delay > 0) {
              postDelayed({ safeJob() }, delay)
            } else {
              post { safeJob() }
            }
          } ?: if (delay > 0) {
            val at = SystemClock.uptimeMillis() + delay
            earlyBirds.offer { handler?.postAtTime({ safeJob() }, at) }
          } else {
            earlyBirds.offer(safeJob)
          }
        }
        this
      } else {
        null
      }
    }
  }

  /**
   * Swallows any Exception a job throws, so it never reaches Looper.loop on this thread.
   */
  private val wrap: (() -> Unit) -> () -> Unit = {
    {
      try {
        it()
      } catch (t: Exception) {
      }
    }
  }

  fun postDelayed(runnable: Runnable, delay: Long) = post({ runnable.run() }, delay)

  private inner class RunnableWrapper : Runnable {
    override fun run() {
      Looper.prepare()
      synchronized(this@LooperThread) {
        looper = Looper.myLooper()
        // The no-argument Handler binds to the Looper prepared on this thread just above.
        handler = Handler()
        state = State.LOOPING
        try {
          handleImmediateRunnables(earlyBirds)
        } catch (poisoned: Companion.Exit) {
          state = State.SHUTTING_DOWN
        }
      }
      // Looper.loop blocks until the looper is quit, and the teardown below runs only after that.
      if (state == State.LOOPING)
        Looper.loop()
      cleanup()
      handler = null
      state = State.DEAD
    }
  }

  companion object {
    private const val LOG_TAG = "LooperThread"

    private fun isValid(looper: LooperThread?): Boolean {
      return looper?.state != State.SHUTTING_DOWN && looper?.state != State.DEAD && looper != null
    }

    internal class Exit : RuntimeException()

    internal fun quitLooper(looperThread: LooperThread) {
      synchronized(looperThread) {
        looperThread.looper?.quit()
        looperThread.looper = null
      }
    }

    /**
     * The pill is posted before the state flips, because post refuses jobs once the state is
     * SHUTTING_DOWN; this method always returns null.
     */
    fun shutdown(looperThread: LooperThread): LooperThread? {
      looperThread.let { thread ->
        if (isValid(thread)) {
          synchronized(thread) {
            thread.post(PoisonPill(thread))
            thread.state = State.SHUTTING_DOWN
          }
        }
      }
      return null
    }

  }

  enum class State {
    INITIALISING, LOOPING, SHUTTING_DOWN, DEAD
  }
}
