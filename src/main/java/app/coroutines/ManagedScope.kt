package app.coroutines

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Wraps a [CoroutineScope] over a [Pools.ManagedPool]. After [shutdown], [launch] and
 * [runInContext] throw and the pool's executor, if any, is shut down.
 *
 * Constructed from a thread count and name through [Pools], from a [CoroutineContext],
 * or from a [Pools.ManagedPool] directly.
 */
class ManagedScope {

    val scope: CoroutineScope
    private val active: AtomicBoolean

    val isActive: Boolean
        get() = active.get()

    private val context: CoroutineContext
        get() = managedPool.ctx

    private val managedPool: Pools.ManagedPool

    /**
     * numThreads must be positive, or Executors throws IllegalArgumentException.
     */
    constructor(numThreads: Int, name: String) {
        managedPool = Pools.newFixedPool(numThreads, name)
        active = AtomicBoolean(true)
        scope = CoroutineScope(context)
    }

    constructor(ctx: CoroutineContext) {
        // No executor backs this scope, so shutdown only cancels.
        managedPool = Pools.ManagedPool(pool = null, ctx = ctx)
        active = AtomicBoolean(true)
        scope = CoroutineScope(context)
    }

    constructor(managedPool: Pools.ManagedPool) {
        this.managedPool = managedPool
        active = AtomicBoolean(true)
        scope = CoroutineScope(context)
    }

    fun cancel() {
        // The scope's children are cancelled first, then the context's Job, if it has one.
        scope.coroutineContext.cancelChildren()
        context.cancel()
    }

    fun launch(f: suspend CoroutineScope.() -> Unit): Job {
        // After shutdown this throws instead of queueing work on a shut-down executor.
        if (!isActive) throw RuntimeException("Not valid")
        return scope.launch(block = f)
    }

    fun shutdown() {
        // The flag is cleared before cancelling, so launch and runInContext are rejected while
        // cancellation runs.
        active.set(false)
        cancel()

        try {
            // ExecutorService.shutdown lets queued tasks finish but accepts no new ones.
            managedPool.pool?.shutdown()
        } catch (_: Exception) {
            // Errors while shutting down the executor are ignored
        }
    }

    suspend fun <T> runInContext(block: suspend CoroutineScope.() -> T): T {
        if (!isActive) throw RuntimeException("Not valid")
        return withContext(context, block)
    }

    companion object Pools {

        fun newFixedPool(numThreads: Int, name: String): ManagedPool =
            Executors.newFixedThreadPool(numThreads)
                .let { submitNamed(it, name) }
                .let { wrapPool(it) }


        fun newSinglePool(name: String): ManagedPool =
            Executors.newSingleThreadExecutor()
                .let { submitNamed(it, name) }
                .let { wrapPool(it) }

        private fun submitNamed(
            pool: ExecutorService,
            name: String
        ): ExecutorService = pool.apply {
            // The naming task runs once, so a fixed pool of several threads gets only one named
            // thread.
            submit({ setThreadName(name) })
        }

        // Only the thread that runs this task gets the name.
        private fun setThreadName(name: String) {
            Thread.currentThread().name = name
        }

        private fun wrapPool(executor: ExecutorService): ManagedPool =
            ManagedPool(
                pool = executor,
                ctx = executor.asCoroutineDispatcher()
            )

        data class ManagedPool(
            val pool: ExecutorService?,
            val ctx: CoroutineContext
        )
    }
}
