/*
 * Subscribes a latch to the end of the BOOT sequence on the shared LifeCycleShell, then delivers
 * ACTION_BOOT_COMPLETED straight to BootEventReceiver.onReceive and waits for the latch. The
 * subscriber is removed in finally so it does not outlive the test on the shared shell.
 */
package com.belrorix.android.apis.lifecycle

import android.app.Application
import android.content.Intent
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A boot (or an update of the app) brings the shell back up through the BOOT sequence. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BootEventReceiverTest {

    @Test
    fun bootCompletedRunsTheBootSequenceToItsEnd() {
        val finished = CountDownLatch(1)
        val id = LifeCycleShell.addSequenceCallback(SequenceType.BOOT) { finished.countDown() }
        try {
            BootEventReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent(Intent.ACTION_BOOT_COMPLETED))
            // await returns false after 5 seconds without a countdown, which fails the test.
            assertTrue(finished.await(5, TimeUnit.SECONDS))
        } finally {
            // The id returned by addSequenceCallback is the key used to unsubscribe.
            LifeCycleShell.getInstance().stateListeners.removeSubscriber(id)
        }
    }
}
