/*
 * Collects named steps in a thread-safe FIFO queue and drains it either concurrently or inline.
 * submitAll hands each step to the executor set through setExecutor, or to JobManager's pool when
 * none is set. It returns one deferred per step, which completes with the step name and whether
 * the step ran without throwing. runAll instead runs the steps one after another on the caller's
 * thread. Both drains keep polling until they find the queue empty.
 */
package com.belrorix.android.apis.utils.sequencers

import com.belrorix.android.apis.utils.threading.JobManager
import com.belrorix.android.apis.utils.threading.Stopwatch
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class Sequencer(private val name: String, private val logTag: String) {
  private val queue = ConcurrentLinkedQueue<Step>()
  private var executor: ExecutorService? = null

  private fun runStep(step: Step, deferred: CompletableDeferred<Pair<String, Boolean>>) {
    val stopwatch = Stopwatch()
    val name = step.name
    // Renames the pooled thread to the step name, and nothing here restores the old name
    // afterwards.
    Thread.currentThread().name = name
    try {
      step.action.invoke()
      deferred.complete(name to true)
    } catch (t: Throwable) {
      deferred.complete(name to false)
    }
  }

  fun enqueue(name: String, callable: () -> Unit) {
    queue.add(Step(name, callable))
  }

  fun setExecutor(executor: ExecutorService?) {
    this.executor = executor
  }

  fun submitAll(): List<Deferred<Pair<String, Boolean>>> {
    val deferred = mutableListOf<Deferred<Pair<String, Boolean>>>()
    while (true) {
      val step = queue.poll()
      if (step != null) {
        val completable = CompletableDeferred<Pair<String, Boolean>>()
        deferred.add(completable)
        (this.executor ?: JobManager.getPool())?.submit {
          runStep(step, completable)
        }
      }
      if (step == null) break
    }
    return deferred
  }

  fun runAll() {
    while(true) {
      val step = queue.poll()
      step?.let {
        val name = step.name
        val callable = step.action
        val stopwatch = Stopwatch()
        // the loop keeps draining the queue whichever way a step ends
        var proceed = false
        try {
          callable.invoke()
          proceed = true
        } catch (exitException: AbortException) {
        }
        catch (t: Exception) {
          proceed = true
        }
      }
      step ?: break
    }
  }

  private data class Step(val name: String, val action: () -> Unit)

  class AbortException: RuntimeException()
}
