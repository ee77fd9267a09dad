/*
 * Checks that a fresh SplashActivity, with the main looper paused and the play-services provider
 * shadowed, starts LoginActivity and finishes itself; Koin is stopped after each test.
 */
package com.belrorix.android.apis.ui.screens

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import start.StartApp
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = [StartApp.PlayServicesProvider::class])
class SplashActivityTest {

    /** The application starts Koin once per process; each test gets its own application. */
    @After
    fun stopTheApplicationsKoin() = stopKoin()

    @Test
    fun aNewUserIsSentToLogin() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val activity = controller.get()
        var next = shadowOf(activity).nextStartedActivity
        // The next activity may start only after background work. The looper clock advances in 500
        // ms steps, with short real sleeps, for up to ten seconds of wall time. If nothing starts,
        // next stays null and the assertion fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
            next = shadowOf(activity).nextStartedActivity
        }
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        assertTrue(activity.isFinishing)
    }
}
