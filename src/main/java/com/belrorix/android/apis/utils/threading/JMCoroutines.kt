/*
 * Runs blocking clauses on a fixed pool of 15 threads and exposes their results as deferreds. It
 * also launches coroutines on a ManagedScope built over that same pool.
 */
package com.belrorix.android.apis.utils.threading

import app.coroutines.ManagedScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

object JMCoroutines {

  private val managedPool = ManagedScope.Pools.newFixedPool(15, "JMCoroutines")
  /**
   * The scope is created on first use, so calling shutdown before any launch builds the scope only
   * to cancel it.
   */
  private val cor by lazy { ManagedScope(managedPool) }

  fun <T> defer(clause: () -> T): CompletableDeferred<T> {
    val completableDeferred = CompletableDeferred<T>()
    managedPool.pool?.execute {
      try {
        completableDeferred.complete(clause())
      } catch (t: Throwable) {
        completableDeferred.completeExceptionally(t)
      }
    }
    return completableDeferred
  }

  fun launch(f: suspend CoroutineScope.() -> Unit): Job? = cor.launch(f)

  fun shutdown() {
    try {
      cor.cancel()
    } catch (t: Exception) {
    }
  }

  /**
   * Suspends rather than blocks the caller, and an exception from the clause is rethrown by await.
   */
  suspend fun <T> withBlocking(clause: () -> T): T {
    return defer(clause).await()
  }

  suspend fun <T> withContext(block: suspend CoroutineScope.() -> T): T {
    return cor.runInContext(block)
  }
}
