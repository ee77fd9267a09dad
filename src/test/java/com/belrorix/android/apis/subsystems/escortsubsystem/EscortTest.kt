/*
 * Walks the escort screen through a full cycle on a bare FragmentActivity: it starts a 15-minute
 * escort, extends it to 30 minutes and cancels it. After each step it checks both the buttons on
 * screen and the escort row the backend holds for user 7. Teardown shuts down the escort and panic
 * singletons, Koin and WorkManager's cached default instance, so the next test starts without
 * them.
 */
package com.belrorix.android.apis.subsystems.escortsubsystem

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.panic.EscortModel
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicShell
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import testsupport.clearSingleton
import testsupport.runUntil
import testsupport.signInToBackend
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class EscortTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val backend = signInToBackend(app)

    private val screens = ArrayList<ActivityController<out Activity>>()

    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        runBlocking { EscortModel.shutdown() }
        PanicShell.shutdown()
        PanicModel.shutdown()
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }


    /** The user's escort at the stand-in: minutes from now to its deadline, or null with none. */
    private fun minutesLeftAtServer(): Long? = synchronized(backend.state) {
        // toMinutes truncates, so a deadline 14 min 59 s away reads 14, and the +1 brings it back
        // to the 15 that was set; a check made right at 15:00 would read 16.
        backend.state.find("escorts", "UserId", 7)?.let { Duration.between(Instant.now(), Instant.parse(it["ActivationTime"].asString)).toMinutes() + 1 }
    }

    @Test
    fun theEscortScreenSetsExtendsAndCancelsAnEscortAtTheServer() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { screens += it }.get()
        // commitNow attaches the fragment synchronously, so its views can be looked up straight
        // away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, EscortFragment()).commitNow()
        // Looks the view up afresh on each call, since the buttons on screen change between steps.
        val screen = { id: Int -> activity.findViewById<View>(id) }
        assertTrue(runUntil(5_000) { screen(R.id.escort_setup_button_start)?.isShown == true })

        // 15 minutes (the slider's second tick), then Start.
        activity.findViewById<SeekBar>(R.id.escort_setup_snooze_slide).progress = 1
        screen(R.id.escort_setup_button_start).performClick()
        assertTrue(runUntil(5_000) { screen(R.id.escort_countdown_button_extend)?.isShown == true })
        // The backend holds the deadline that the slider chose.
        assertEquals(15L, minutesLeftAtServer())
        // The model agrees with the screen: COUNTDOWN while an escort is running.
        assertEquals(EscortModel.State.COUNTDOWN, EscortModel.getInstance(app).state)

        // Extend: 30 minutes from now.
        screen(R.id.escort_countdown_button_extend).performClick()
        assertTrue(runUntil(5_000) { screen(R.id.escort_setup_button_restart)?.isShown == true })
        activity.findViewById<SeekBar>(R.id.escort_setup_snooze_slide).progress = 2
        screen(R.id.escort_setup_button_restart).performClick()
        // Waits for both the backend deadline and the cancel button, since the request and the
        // view update finish separately.
        assertTrue(runUntil(5_000) { minutesLeftAtServer() == 30L && screen(R.id.escort_countdown_button_cancel)?.isShown == true })

        // Cancel: the stand-in holds no escort of the user, and the screen offers a new one.
        screen(R.id.escort_countdown_button_cancel).performClick()
        assertTrue(runUntil(5_000) { minutesLeftAtServer() == null })
        // A longer limit than the other waits before the setup screen's start button comes back.
        assertTrue(runUntil(15_000) { screen(R.id.escort_setup_button_start)?.isShown == true })
        assertEquals(EscortModel.State.DISARMED, EscortModel.getInstance(app).state)
    }
}
