package com.belrorix.android.apis.ui.screens

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import com.belrorix.android.apis.model.configuration.fetchers.ConfigurationBulkFetcher
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.panic.PanicState
import com.belrorix.android.apis.model.panic.ui.CancelSosActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import testsupport.clearSingleton
import testsupport.runAsOnAPhone
import testsupport.runUntil
import testsupport.signInToBackend

/** The SOS tests' teardown: the SOS state ended, the configuration wiped, Koin and WorkManager dropped. */
internal fun endSosAndSignOut(app: Application) {
    PanicShell.shutdown()
    PanicModel.shutdown()
    // The SOS screen's chat waits for a full configuration; with none left it gives up when wipeOut releases it.
    ConfigurationStore.getInstance().orgConfigs = OrgConfigData()
    ConfigurationStore.wipeOut(app)
    stopKoin()
    clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
}

/** The SOS against the backend stand-in: nothing is sent before the countdown's end; the org's cancel closes it there. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SosAtTheServerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val backend = signInToBackend(app)

    @After
    fun tearDown() = endSosAndSignOut(app)


    private fun countdown() = Robolectric.buildActivity(PanicActivity::class.java,
        PanicActivity.createIntent(app, PanicActivity.createCountdownBundle(), false)).setup().get()

    private fun sosOfTheUser() = synchronized(backend.state) {
        backend.state.rows("incidents").filter { it["OpenedByUserId"]?.asInt == 7 && server.isSos(it) }
    }

    /** Taps the node of a Compose screen that shows [text] and takes clicks. */
    private fun tap(activity: Activity, text: String) {
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::nodes)
        val root = views(activity.window.decorView).firstNotNullOf { (it as? ViewRootForTest)?.semanticsOwner?.rootSemanticsNode }
        nodes(root).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && SemanticsActions.OnClick in n.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun cancellingTheCountdownBeforeItsEndSendsNothing() {
        // WorkManager runs the app's work (the SOS query after a countdown) as on a phone.
        runAsOnAPhone(app)
        val activity = countdown()
        assertTrue(runUntil(2_000) { activity.supportFragmentManager.findFragmentByTag("CountdownFragmentTag") != null })
        activity.findViewById<View>(R.id.panicCountdownCancelButton).performClick()
        assertTrue(runUntil(2_000) { activity.isFinishing })
        // Well past the countdown's five seconds: no SOS was sent, nor asked after.
        runUntil(7_000) { false }
        assertEquals(PanicState.ROUTINE, PanicModel.getInstance(app)!!.state)
        assertFalse(synchronized(backend.state) { backend.state.log.any { "Incident/Upsert" in it || "Incident/querySOS" in it } })
    }

    @Test
    fun theSosIsOpenAtTheServerUntilCancelledWithTheReasonTheOrganizationAsksFor() {
        // The organisation's configurations, as the sign-in fetches them: a cancel asks for a reason from its list.
        assertTrue(ConfigurationBulkFetcher().fetchConfigs(app))
        val activity = countdown()
        assertTrue(runUntil(20_000) { activity.supportFragmentManager.findFragmentByTag("PanicFragmentTag") is PanicStateFragment })
        val sos = sosOfTheUser().single()
        assertEquals(sos["IncidentID"].asLong, PanicModel.getInstance(app)!!.sosIncidentId)

        activity.findViewById<View>(R.id.panicStateCancelButton).performClick()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CancelSosActivity::class.java.name, asked.intent.component!!.className)
        val cancel = Robolectric.buildActivity(CancelSosActivity::class.java, asked.intent).setup().get()
        runUntil(1_000) { false }
        tap(cancel, "False alarm")
        runUntil(1_000) { false }
        tap(cancel, "Confirm")
        assertTrue(runUntil(5_000) { cancel.isFinishing })
        shadowOf(activity).receiveResult(asked.intent, shadowOf(cancel).resultCode, shadowOf(cancel).resultIntent)

        assertTrue(runUntil(5_000) { activity.isFinishing })
        assertEquals(PanicState.ROUTINE, PanicModel.getInstance(app)!!.state)
        synchronized(backend.state) {
            assertEquals(100, sos["StatusId"].asInt)
            assertEquals("False alarm", sos["CancelReason"].asString)
        }
    }
}
