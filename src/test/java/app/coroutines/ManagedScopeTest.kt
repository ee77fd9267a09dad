package app.coroutines

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ManagedScopeTest {

    @Test
    fun runsOnItsNamedThreadAndRefusesWorkOnceShutDown() {
        val scope = ManagedScope(ManagedScope.newSinglePool("alerts-worker"))

        // Coroutine debug mode adds " @coroutine#n" to the thread name
        assertEquals("alerts-worker", runBlocking { scope.runInContext { Thread.currentThread().name.substringBefore(" @") } })

        scope.shutdown()
        assertFalse(scope.isActive)
        val refused = runCatching { scope.launch { } }.exceptionOrNull()
        assertEquals("Not valid", refused?.message)
        assertEquals("Not valid", runCatching { runBlocking { scope.runInContext { 1 } } }.exceptionOrNull()?.message)
    }
}
