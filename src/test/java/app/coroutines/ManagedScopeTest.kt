/*
 * Checks ManagedScope on a single-thread pool. Work runs on the pool's named thread. After
 * shutdown the scope is inactive, and any later launch or runInContext throws with the message Not
 * valid. cancel stops running jobs but leaves the scope able to launch again. Each test builds its
 * own scope and pool.
 */
package app.coroutines

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ManagedScopeTest {

    @Test
    fun runsOnItsNamedThreadAndRefusesWorkOnceShutDown() {
        val scope = ManagedScope(ManagedScope.newSinglePool("alerts-worker"))

        // Coroutine debug mode adds " @coroutine#n" to the thread name
        assertEquals("alerts-worker", runBlocking { scope.runInContext { Thread.currentThread().name.substringBefore(" @") } })

        scope.shutdown()
        assertFalse(scope.isActive)
        // launch throws at once rather than returning a failed job, which runCatching catches.
        val refused = runCatching { scope.launch { } }.exceptionOrNull()
        assertEquals("Not valid", refused?.message)
        assertEquals("Not valid", runCatching { runBlocking { scope.runInContext { 1 } } }.exceptionOrNull()?.message)
    }

    @Test
    fun cancelStopsRunningWorkAndTheScopeLaunchesAgain() {
        val scope = ManagedScope(ManagedScope.newSinglePool("cancel-worker"))
        val running = scope.launch { delay(60_000) }

        // cancel ends the 60-second delay at once; the join is capped at 5 seconds, so a missed
        // cancel fails the test instead of hanging it.
        scope.cancel()
        runBlocking { withTimeout(5_000) { running.join() } }
        assertTrue(running.isCancelled)

        // As after a logout and a new sign-in: the same scope runs new work
        val ran = CompletableDeferred<Boolean>()
        scope.launch { ran.complete(true) }
        assertTrue(runBlocking { withTimeout(5_000) { ran.await() } })
        scope.shutdown()
    }
}
