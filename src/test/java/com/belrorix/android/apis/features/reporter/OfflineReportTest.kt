package com.belrorix.android.apis.features.reporter

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.Backend
import server.Router
import server.State
import testsupport.clearSingleton
import testsupport.signIn
import java.io.File
import java.time.Duration

/** A report sent with no network is kept in the app's queue and reaches the server once the network is back. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class OfflineReportTest {
    private val context = RuntimeEnvironment.getApplication()
    private val state = State(JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject)
    private val server = MockWebServer().apply {
        val router = Router().also { r -> Backend.routes.forEach { it(r) } }
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = router.dispatch(request, state)
        }
        start()
    }

    @After
    fun tearDown() {
        server.shutdown()
        ConfigurationStore.wipeOut(context)
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }

    private fun <T : View> View.all(type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
            if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) } else emptyList()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun aReportSentOfflineIsQueuedAndSentWhenTheNetworkIsBack() {
        state.tokens["tok"] = 7
        signIn(context, "http://${server.hostName}:${server.port}") {
            permissions = Permissions().fromJson(JSONArray(listOf(Permissions.PermissionIds.isRegularReportPermission.id)))
        }
        ConfigurationStore.getInstance().orgConfigs.add(292, OrgConfigData.Item(3, 292, "true"))

        // As on a phone: the app's process is named after its package (WorkManager runs work only there), its network works.
        context.applicationInfo.processName = context.packageName
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        val network = context.getSystemService(ConnectivityManager::class.java).activeNetwork!!
        val working = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        connectivity.setNetworkCapabilities(network, working)

        // The type with a form, a place, then the form with its one mandatory field filled.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ReporterFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val types = { fragment.requireView().findViewById<ListView>(R.id.incidentTypeListView) }
        waitFor("the incident types") { (types()?.adapter?.count ?: 0) > 0 }
        types().performItemClick(null, 0, 0)
        ViewModelProvider(fragment)[ReporterViewModel::class.java].setIncidentLocation(AddressResult(
            source = AddressResult.Source.Poi, placeId = "501", name = "Harbour station", address = "1 Quay Road", longitude = -74.0121, latitude = 40.7003
        ))
        fragment.childFragmentManager.setFragmentResult("SKIP_RESULTS", bundleOf("skipToAction" to ReporterFragment.Tag.FORM.index))
        var form: RecyclerView? = null
        waitFor("the form") {
            form = fragment.requireView().all(RecyclerView::class.java).firstOrNull { it.id == R.id.dynamicRecordsRecyclerView }
            (form?.childCount ?: 0) > 0
        }
        val what = form!!.getChildAt(0).all(EditText::class.java).single()
        what.requestFocus()
        what.setText("Smoke from the roof")
        form!!.getChildAt(1).all(EditText::class.java).single().requestFocus()

        // No network: the report waits in the queue for one; nothing reaches the server.
        val info = context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val send = fragment.requireView().findViewById<View>(R.id.sendReportTextView)
        waitFor("the send button") { send.isEnabled }
        send.performClick()
        val queued = { WorkManager.getInstance(context).getWorkInfosByTag(ReporterRepo.SendIncidentReportRequestWorker::class.java.name).get() }
        waitFor("the queued report") { queued().singleOrNull()?.state == WorkInfo.State.ENQUEUED }
        Thread.sleep(500)
        assertEquals(WorkInfo.State.ENQUEUED, queued().single().state)
        assertEquals(0, state.table("incidents").size())

        // The network is back: the queued report is sent.
        connectivity.setActiveNetworkInfo(info)
        connectivity.networkCallbacks.forEach { it.onCapabilitiesChanged(network, working) }
        waitFor("the queued report at the server") { state.table("incidents").size() == 1 }
        val report = state.rows("incidents").single()
        assertEquals("Fire", report["IncidentKindName"].asString)
        assertEquals(true, report["IncidentDetailsSection"].asJsonObject["IncidentDetailsData"].asJsonObject["IsOffline"].asBoolean)
        assertEquals(501, report["IncidentDetailsSection"].asJsonObject["IncidentDetailsData"].asJsonObject["POIId"].asInt)
        assertEquals("Smoke from the roof", report["DynamicFieldsSection"].asJsonObject["DynamicFields"].asJsonArray
            .single { it.asJsonObject["ID"].asInt == 101 }.asJsonObject["Value"].asString)
    }
}
