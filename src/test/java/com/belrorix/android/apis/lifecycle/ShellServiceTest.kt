/*
 * Builds a shell-service intent with the wake-up action, the name of a Listener class and a
 * Payload extra, then starts SimpleShellService with it through Robolectric. The test waits up to
 * 5 seconds for the payload to arrive in the Listener's shared queue.
 */
package com.belrorix.android.apis.lifecycle

import android.app.Application
import android.content.Context
import android.os.Bundle
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The shell service hands a wake-up intent on, through the WAKEY_WAKEY sequence, to the listener class the intent names. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShellServiceTest {

    class Listener : ShellService.WakeyWakeyListener {
        override fun wakeyWakey(context: Context, bundle: Bundle) {
            // A missing Payload is queued as an empty string, because LinkedBlockingQueue.put
            // rejects null.
            woken.put(bundle.getString("Payload") ?: "")
        }
        /**
         * The queue is in the companion, so any Listener instance reports to the one place the
         * test reads.
         */
        companion object { val woken = LinkedBlockingQueue<String>() }
    }

    @Test
    fun aWakeUpIntentReachesTheListenerItNamesWithItsExtras() {
        val app = RuntimeEnvironment.getApplication()
        val intent = ShellService.createIntent(app)
            .setAction(ShellService.wakeUpAction)
            .putExtra("WakeyClassExtra", Listener::class.java.name)
            .putExtra("Payload", "from the alarm")
        // create() then startCommand(0, 1) delivers the intent to onStartCommand with no flags and
        // start id 1.
        Robolectric.buildService(SimpleShellService::class.java, intent).create().startCommand(0, 1)
        // poll returns null on timeout, so a wake-up that never arrives fails the equality.
        assertEquals("from the alarm", Listener.woken.poll(5, TimeUnit.SECONDS))
    }
}
