/*
 * Follows an escort whose deadline passes. The escort starts with a two-second deadline, and a
 * refresh after the deadline moves PanicModel to BRACING_FOR_PANIC. Opening PanicActivity then
 * ends on the panic state fragment, and the backend holds an incident linked to the escort's
 * origin id. Teardown closes the screens, then the escort and panic singletons, Koin and
 * WorkManager's cached instance.
 */
package com.belrorix.android.apis.subsystems.escortsubsystem

import android.app.Activity
import android.app.Application
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.model.panic.EscortModel
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.panic.PanicState
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.ui.screens.PanicActivity
import com.belrorix.android.apis.ui.screens.PanicStateFragment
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
import testsupport.runAsOnAPhone
import testsupport.runUntil
import testsupport.signInToBackend
import time.Clock

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class EscortRunOutTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Property initialisers and init blocks run in declaration order, so the app is signed in
     * before runAsOnAPhone is called.
     */
    private val backend = signInToBackend(app)

    init {
        runAsOnAPhone(app)
    }

    /**
     * Records each activity the test builds, so tearDown can take it down.
     */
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


    @Test
    fun anEscortLeftToRunOutTurnsIntoAnSos() {
        val escort = runBlocking { EscortModel.getInstance(app).restoreModel(app) }
        assertTrue(runBlocking { escort.startOrModifyEscort(Clock.now() + 2_000) })
        val origin = escort.originId
        // A real sleep, so the deadline lies in the past when refreshState runs.
        Thread.sleep(2_500)

        // The escort screen's refresh finds the deadline past: the app braces for the server's SOS.
        escort.refreshState()
        // Polls for up to five seconds, since the state change may arrive asynchronously.
        assertTrue(runUntil(5_000) { PanicModel.getInstance(app)!!.state == PanicState.BRACING_FOR_PANIC })

        // The main screen opens the SOS screen (its countdown, then the server's SOS of that escort).
        val sos = Robolectric.buildActivity(PanicActivity::class.java, IntentFactory.createPanicIntent(app)).setup().also { screens += it }.get()
        // Allows up to 20 seconds, because the screen runs its countdown before the SOS fragment
        // appears.
        assertTrue(runUntil(20_000) { sos.supportFragmentManager.findFragmentByTag("PanicFragmentTag") is PanicStateFragment })
        // Reads under the backend state's lock, as other readers of the state in these tests also
        // do.
        val incident = synchronized(backend.state) { backend.state.find("incidents", "OriginId", origin)!! }
        assertEquals(7, incident["OpenedByUserId"].asInt)
        // The panic model's sosIncidentId must match the incident the backend opened for the
        // escort's origin.
        assertEquals(incident["IncidentID"].asLong, PanicModel.getInstance(app)!!.sosIncidentId)
    }
}
