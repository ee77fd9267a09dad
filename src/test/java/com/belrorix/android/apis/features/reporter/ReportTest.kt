/*
 * Runs ReporterFragment end to end against an in-process server from plainStandIn, whose state is
 * re-seeded before each test while the server lives for the whole class. openForm signs in user 7,
 * hosts the fragment, taps the first incident type, sets a place on the ViewModel and jumps to the
 * form step. One test cuts the network, so sending leaves an ENQUEUED WorkManager job that reaches
 * the server only after network callbacks report a validated network. The other ticks a checkbox
 * whose rule reveals another field, and checks the four values the server receives.
 */
package com.belrorix.android.apis.features.reporter

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.presentation.ReporterViewModel
import com.belrorix.android.apis.features.reporter.repo.ReporterRepo
import com.belrorix.android.apis.features.reporter.ui.ReporterFragment
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import com.belrorix.android.apis.model.configuration.datastructs.Permissions
import org.json.JSONArray
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.State
import testsupport.clearSingleton
import testsupport.plainStandIn
import testsupport.runAsOnAPhone
import testsupport.seedState
import testsupport.signIn
import java.time.Duration

/** A report with its form reaches the server; one sent with no network waits in the app's queue until the network is back. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ReportTest {
    companion object {
        /**
         * The server is handed a lambda, not the value, so it sees the state that freshState
         * assigns later.
         */
        private var state = seedState()
        // One server for the class: the app's API clients keep the first base URL they are built with.
        private val server = plainStandIn { state }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.shutdown()
    }

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        state = seedState()
    }

    @After
    fun tearDown() {
        // The stored sign-in, Koin and WorkManager's static default instance are cleared, so no
        // configuration or queued work carries into the next test.
        ConfigurationStore.wipeOut(context)
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }

    /**
     * Pre-order, depth-first: this view first if it is of the type, then each child's subtree in
     * child order.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
            if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) } else emptyList()

    /** The reports the user sent, as the stand-in holds them. */
    private fun reports() = state.rows("incidents").filter { it["OpenedByUserId"]?.asInt == 7 }

    /**
     * Fails with the description once 15 s of real time pass. Each round gives the main looper 50
     * ms and worker threads 10 ms of real time.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Signed in to the stand-in, the reporter on kind Fire at the Harbour station POI, its form shown. */
    private fun openForm(): Pair<ReporterFragment, RecyclerView> {
        // Maps the token to user 7, the OpenedByUserId that reports() filters on.
        state.tokens["tok"] = 7
        signIn(context, "http://${server.hostName}:${server.port}") {
            // Only the plain-report permission is granted to the signed-in user.
            permissions = Permissions().fromJson(JSONArray(listOf(Permissions.PermissionIds.isRegularReportPermission.id)))
        }
        ConfigurationStore.getInstance().orgConfigs.add(292, OrgConfigData.Item(3, 292, "true"))

        runAsOnAPhone(context)

        // The type with a form, a place, then the form.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ReporterFragment()
        // commitNow creates the view synchronously, so requireView works at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Looked up anew on each call, and null-safe, because the list may not be in the current
        // view yet.
        val types = { fragment.requireView().findViewById<ListView>(R.id.incidentTypeListView) }
        waitFor("the incident types") { (types()?.adapter?.count ?: 0) > 0 }
        // Position 0 is the first listed type; the report later arrives with kind "Fire".
        types().performItemClick(null, 0, 0)
        // The place is set straight on the fragment-scoped ViewModel instead of going through the
        // location step's UI; its placeId "501" reaches the server as POIId 501.
        ViewModelProvider(fragment)[ReporterViewModel::class.java].setIncidentLocation(AddressResult(
            source = AddressResult.Source.Poi, placeId = "501", name = "Harbour station", address = "1 Quay Road", longitude = -74.0121, latitude = 40.7003
        ))
        // The "SKIP_RESULTS" result with the form step's index moves the reporter straight to the
        // form.
        fragment.childFragmentManager.setFragmentResult("SKIP_RESULTS", bundleOf("skipToAction" to ReporterFragment.Tag.FORM.index))
        var form: RecyclerView? = null
        waitFor("the form") {
            // Assigned inside the wait so the last lookup is the one returned.
            form = fragment.requireView().all(RecyclerView::class.java).firstOrNull { it.id == R.id.dynamicRecordsRecyclerView }
            (form?.childCount ?: 0) > 0
        }
        // The !! holds because the wait returned only once form was found with rows.
        return fragment to form!!
    }

    @Test
    fun aReportSentOfflineIsQueuedAndSentWhenTheNetworkIsBack() {
        val (fragment, form) = openForm()
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // Captured before the network is removed, to hand back to the callbacks later.
        val network = context.getSystemService(ConnectivityManager::class.java).activeNetwork!!
        // Capabilities with VALIDATED set, the state the callbacks are told of once the network
        // returns.
        val working = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        // The first row's single EditText; its value arrives as field 101.
        val what = form.getChildAt(0).all(EditText::class.java).single()
        what.requestFocus()
        what.setText("Smoke from the roof")
        // Focus moves off the first field before sending, as in the form test.
        form.getChildAt(1).all(EditText::class.java).single().requestFocus()

        // No network: the report waits in the queue for one; nothing reaches the server.
        val info = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network info, the app sees no connection at send time.
        connectivity.setActiveNetworkInfo(null)
        val send = fragment.requireView().findViewById<View>(R.id.sendReportTextView)
        waitFor("the send button") { send.isEnabled }
        send.performClick()
        val queued = { WorkManager.getInstance(context).getWorkInfosByTag(ReporterRepo.SendIncidentReportRequestWorker::class.java.name).get() }
        // ENQUEUED means the work is waiting for its constraint, not failed.
        waitFor("the queued report") { queued().singleOrNull()?.state == WorkInfo.State.ENQUEUED }
        // Half a second of real time, then the work must still be enqueued and not have run.
        Thread.sleep(500)
        assertEquals(WorkInfo.State.ENQUEUED, queued().single().state)
        assertEquals(0, reports().size)

        // The network is back: the queued report is sent.
        connectivity.setActiveNetworkInfo(info)
        // Restoring the network info does not notify anyone by itself; every registered callback
        // is told the network now has validated capabilities.
        connectivity.networkCallbacks.forEach { it.onCapabilitiesChanged(network, working) }
        waitFor("the queued report at the server") { reports().size == 1 }
        val report = reports().single()
        assertEquals("Fire", report["IncidentKindName"].asString)
        // The report carries IsOffline true because it was sent from the queue.
        assertEquals(true, report["IncidentDetailsSection"].asJsonObject["IncidentDetailsData"].asJsonObject["IsOffline"].asBoolean)
        assertEquals(501, report["IncidentDetailsSection"].asJsonObject["IncidentDetailsData"].asJsonObject["POIId"].asInt)
        assertEquals("Smoke from the roof", report["DynamicFieldsSection"].asJsonObject["DynamicFields"].asJsonArray
            .single { it.asJsonObject["ID"].asInt == 101 }.asJsonObject["Value"].asString)
    }

    /** The checkbox's rule shows its field; a row scrolled back into view keeps to its own field's length limit. */
    @Test
    fun aReportWithItsFormAndRuleReachesTheServer() {
        val (fragment, form) = openForm()
        fun field(hint: String) = form.all(EditText::class.java).firstOrNull { it.hint?.toString() == hint }
        fun type(hint: String, text: String) = field(hint)!!.run { requestFocus(); setText(text) }
        // Position 5 brings the checkbox's row into view so it gets bound.
        form.scrollToPosition(5)
        waitFor("the checkbox") { form.all(CompoundButton::class.java).any { it.text == "Anyone injured" } }
        form.all(CompoundButton::class.java).single { it.text == "Anyone injured" }.performClick()
        // Position 6 is where the field revealed by the box's rule appears.
        form.scrollToPosition(6)
        waitFor("the field its rule shows") { field("How many injured")?.isShown == true }
        type("How many injured", "2")
        // Scrolling back rebinds the first rows, the case the doc comment's length limit is about.
        form.scrollToPosition(0)
        waitFor("the first field") { field("What happened") != null }
        type("What happened", "Smoke from the roof")
        type("People inside", "3")
        // Focus goes back to the first field so the last one typed, "People inside", loses focus
        // before sending.
        field("What happened")!!.requestFocus()

        val send = fragment.requireView().findViewById<View>(R.id.sendReportTextView)
        waitFor("the send button") { send.isEnabled }
        send.performClick()
        waitFor("the report at the server") { reports().size == 1 }
        val values = reports().single()["DynamicFieldsSection"].asJsonObject["DynamicFields"].asJsonArray
            .associate { it.asJsonObject["ID"].asInt to it.asJsonObject["Value"].asString }
        // Exactly four fields are sent: the box as "true" and the three typed texts.
        assertEquals(mapOf(101 to "Smoke from the roof", 102 to "3", 106 to "true", 107 to "2"), values)
    }
}
