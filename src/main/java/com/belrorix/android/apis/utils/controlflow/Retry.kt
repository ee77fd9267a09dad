package com.belrorix.android.apis.utils.controlflow

import app.coroutines.ManagedScope
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import util.drain

/**
 * Retry helper functions
 *
 * @note: Use [exponentialBackOffAsync] whenever possible. It ensures that all coroutines are
 * running in this instance's [CoroutineScope]
 */
class Retry(private val coroutineScope: CoroutineScope) {
  private val jobs = ConcurrentLinkedQueue<Job>()

  constructor(cor: ManagedScope) : this(cor.scope)

  companion object {
    /**
     * Simple Retry Implementation that calls [block] until either success
     * is returned or the [attempts] counter has been exhausted. This method
     * does no delay and is intended to retry regular operations.
     */
    suspend fun untilSuccess(attempts: Int = 3, block: suspend (Int) -> Boolean): Boolean {
      var success = false
      // Block receives the attempts left, counting down to 1. After a success it is not called
      // again, and with attempts below 1 it is never called.
      for (attempt in attempts downTo 1) {
        if (!success) {
          success = block(attempt)
        }
      }
      return success
    }

    /**
     * Simple Retry Implementation that calls [block] until either a non-null result
     * is returned or the [attempts] counter has been exhausted. This method
     * does no delay and is intended to retry regular operations.
     *
     * Returns null if every attempt returned null.
     */
    suspend fun <T> withResult(attempts: Int = 3, block: suspend (Int) -> T?): T? {
      var result:T? = null
      // Same countdown as untilSuccess. An attempts value below 1 returns null.
      for (attempt in attempts downTo 1) {
        if (result == null) {
          result = block(attempt)
        }
      }
      return result
    }
  }

  /**
   * Represents a trichotomy result from a retry operation instead of the usual
   * dichotomous result.
   */
  data class TrialResult<T>(private val success: Boolean?, val result: T? = null) {
    val isPending: Boolean
      get() = success == null

    val isSuccess: Boolean
      get() = success == true
  }

  fun cancelAll() = jobs.drain { cancelJob(it) }

  private fun cancelJob(job: Job) {
    try {
      // Only jobs still running are cancelled, and errors from cancelling are ignored.
      if (!job.isCompleted && !job.isCancelled) {
        job.cancel()
        job.cancelChildren()
      }
    } catch (e: Exception) {
      // ignored
    }
  }

  /** @return Whether the job has finished all tasks, including cancellation. */
  private fun isJobFinished(job: Job) = job.isCompleted || job.isCancelled

  /**
   * Exponential Back-Off Async Retry implementation. This implementation ensures that all coroutines
   * started by it will run in the same [CoroutineScope] as that of the instance of [Retry]. For this
   * reason, the implementation uses [Deferred] tasks instead of direct coroutines
   *
   * @param attempts The max number of attempts to run the [block]
   * @param initialDelaySeconds The initial delay time in seconds
   * @param maxDelaySeconds The max delay time in seconds
   * @param block The task to repeatedly execute until success is achieved or all retries are exhausted
   *
   * @return a [Deferred] holding the first non-pending [TrialResult] of the block, or the last
   * pending one if all attempts are exhausted
   */
  suspend fun <T> exponentialBackOffAsync(
    attempts: Int = 3,
    initialDelaySeconds: Int = 5,
    maxDelaySeconds: Int = 300,
    block: suspend (Int) -> TrialResult<T>
  ) : Deferred<TrialResult<T>> {
    // Drop finished jobs so the queue holds only jobs that cancelAll may still need to cancel.
    jobs.removeAll { isJobFinished(it) }
    var outcome = TrialResult<T>(null, null)
    val job = coroutineScope.async {
      // Unlike the companion helpers, block here gets a zero-based count that rises.
      var attempt = 0
      while (attempt < attempts) {
        try {
          // A thrown exception counts as a pending attempt, and outcome keeps its previous value.
          outcome = block(attempt)
          if (!outcome.isPending) {
            return@async outcome
          }
        } catch (e: Exception) {
          // ignored
        }

        // With initialDelaySeconds 5 the waits after attempts 0, 1, 2 and 3 are 5, 6, 7 and 9
        // seconds, capped at maxDelaySeconds.
        val backoff = if (attempt == 0) 0 else 1 shl (attempt - 1)
        delay(min(maxDelaySeconds, backoff + initialDelaySeconds) * 1000L)
        attempt++
      }
      outcome
    }
    jobs.add(job)

    return job
  }
}
