/*
 * Probe is a Sequence whose executeInternal runs a lambda and whose handleError only records what
 * it gets, so the test can watch how execute() exits. A fault raised with apply set to true leaves
 * execute() as SequenceFaultException with its prognosis and never reaches handleError. A fault
 * raised with apply set to false returns normally. Any other exception goes to handleError and
 * execute() returns normally.
 */
package com.belrorix.android.apis.lifecycle

import android.app.Application
import android.content.Context
import com.belrorix.android.apis.lifecycle.sequences.Sequence
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** How a sequence's own faults and unexpected errors leave execute(), which LifeCycleShell's states rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SequenceTest {

    /**
     * The body has Probe as its receiver, so the lambdas can call failWith directly.
     */
    private class Probe(context: Context, private val body: Probe.() -> Unit) : Sequence(context, SequenceType.ACTION) {
        val handled = mutableListOf<Exception>()
        /**
         * Calls Sequence's three-argument fail with a fixed prognosis, so the test can check that
         * the same prognosis comes out on the exception.
         */
        fun failWith(reason: String, apply: Boolean) = fail(reason, apply, FaultPrognosis.NEVER_RETRY_SUCH_SEQUENCES)
        override suspend fun executeInternal() = body()
        override fun handleError(exception: Exception) { handled += exception }
    }

    @Test
    fun ownFaultsSkipHandleErrorAndKeepTheirPrognosisWhileOtherErrorsGoToIt() {
        val context = RuntimeEnvironment.getApplication()
        val faulting = Probe(context) { failWith("no user", true) }
        try {
            runBlocking { faulting.execute() }
            // This is JUnit's fail, reached only if execute() returned without the fault.
            fail("fault expected")
        } catch (e: Sequence.SequenceFaultException) {
            assertEquals(Sequence.FaultPrognosis.NEVER_RETRY_SUCH_SEQUENCES, e.prognosis)
        }
        // A fault raised by the sequence itself must not also be routed through handleError.
        assertEquals(emptyList<Exception>(), faulting.handled)

        // A fault that is only recorded does not stop the sequence.
        val recorded = Probe(context) { failWith("late", false) }
        runBlocking { recorded.execute() }
        assertEquals(emptyList<Exception>(), recorded.handled)

        val broken = IllegalStateException("boom")
        val crashing = Probe(context) { throw broken }
        runBlocking { crashing.execute() }
        // assertSame requires the very object that was thrown, not a wrapper or a copy.
        assertSame(broken, crashing.handled.single())
    }
}
