/*
 * Schedules the heartbeat and checks that AlarmManager has an alarm queued. It then hands the
 * receiver its heartbeat broadcast directly and checks that the next service started carries
 * ShellService's alarm heartbeat action. The alarm itself is never fired; the test delivers the
 * broadcast by hand.
 */
package com.belrorix.android.apis

import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.belrorix.android.apis.lifecycle.ShellService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The heartbeat: a repeating alarm whose broadcast brings the shell service up with the heartbeat action. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppHeartbeatTimerReceiverTest {

    @Test
    fun theScheduledHeartbeatReachesTheShellServiceAsItsHeartbeatAction() {
        val app = RuntimeEnvironment.getApplication()
        AppHeartbeatTimerReceiver.scheduleHeartbeat(app, 60_000L)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertNotNull(alarms.nextScheduledAlarm)

        AppHeartbeatTimerReceiver().onReceive(app, Intent(AppHeartbeatTimerReceiver.ACTION_HEARTBEAT_TIMER_BROADCAST))
        // Runs any work the receiver posted to the main looper before checking which service was
        // started.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(ShellService.alarmHeartbeatAction, shadowOf(app).nextStartedService?.action)
    }
}
