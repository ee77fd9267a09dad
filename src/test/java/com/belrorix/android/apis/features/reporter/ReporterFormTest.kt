/*
 * A MockWebServer with a path-matching dispatcher serves the incident kinds, the kind's form
 * fields and the report upsert to ReporterFragment. chooseForm signs in, hosts the fragment, waits
 * for the single type, taps it, sets a location on the ViewModel and jumps to the form step;
 * openForm then waits for the form's rows. In the form, field 2 is visible while checkbox 1 is set
 * and field 3 while it is not, and the box arrives ticked. The tests cover leaving the screen
 * while the form loads, the visibility switch, the upsert's body, and one Gson mapping.
 */
package com.belrorix.android.apis.features.reporter

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import androidx.core.os.bundleOf
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.AddressComponents
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.presentation.ReporterViewModel
import com.belrorix.android.apis.features.reporter.ui.ReporterFragment
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.Permissions
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.junit.After
import org.junit.AfterClass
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
import testsupport.clearSingleton
import testsupport.signIn
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The reporter screen's form step: the type's form comes from the server, its rules show and hide
 * fields as the user fills it, and the report goes to the server with what was filled.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ReporterFormTest {

    companion object {
        // One server for the class: the reporter's API client keeps the first base URL it is built with.
        private val server = MockWebServer().apply {
            // Matched by substring of the path, query included; any other request gets a 404.
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = when {
                    // Template 12 and kind 34 are the ones KINDS lists, so the form request
                    // matches only after that kind is tapped.
                    request.path!!.contains("/Incident/GetDynamicFields/json/3/3?templateId=12&missionKindId=34") ->
                        MockResponse().setBody(FORM)
                    // mobileUserId=7 must be the id the signed-in user carries, or the type list
                    // stays empty.
                    request.path!!.contains("/Incident/GetKinds/json/3/3?mobileUserId=7") ->
                        MockResponse().setBody(KINDS)
                    // Any upsert is answered with an IncidentID, so the send completes.
                    request.path!!.contains("/Incident/Upsert/json/3/3") ->
                        MockResponse().setBody("""{"IncidentID":901}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
            // Started when the companion is initialised, so the port exists before signIn builds
            // the base URL from it.
            start()
        }

        /**
         * A single kind with HasForm true and one template, whose ids the dispatcher's form path
         * expects.
         */
        private const val KINDS = """[{"ID":34,"Name":"fire","DisplayName":"Fire","HasForm":true,"Priority":1,"IconUrl":"","MissionKindTags":"","SLADispatchTime":"",
            "kindTemplates":[{"MissionKindId":34,"TemplateId":12,"MissionKindTemplateId":34,"TemplateName":"Fire form",
            "TemplateDisplayName":"Fire form","MissionKindTemplateDepartments":[]}]}]"""

        /** A box the server sends ticked; one field for each of its states; a plain note. */
        private val FORM = """[
            {"Id":1,"Type":"checkbox","Title":"Injured","Order":1,"Value":"true"},
            {"Id":2,"Type":"textbox","Title":"Casualties","Order":2,"Maxlength":"10",
             "conditions":"{\"For\":\"2\",\"Type\":\"visibility\",\"Attrs\":[{\"AttrName\":\"v\",\"AttrType\":\"b\",\"AttrVal\":\"1\",\"Conditions\":[{\"Level\":0,\"Operator\":\"And\",\"Field\":\"1\",\"FieldType\":\"checkbox\",\"Operand\":\"set\",\"Value\":\"\"}]}]}"},
            {"Id":3,"Type":"textbox","Title":"Help needed","Order":3,"Maxlength":"10",
             "conditions":"{\"For\":\"3\",\"Type\":\"visibility\",\"Attrs\":[{\"AttrName\":\"v\",\"AttrType\":\"b\",\"AttrVal\":\"1\",\"Conditions\":[{\"Level\":0,\"Operator\":\"And\",\"Field\":\"1\",\"FieldType\":\"checkbox\",\"Operand\":\"notset\",\"Value\":\"\"}]}]}"},
            {"Id":4,"Type":"textbox","Title":"Notes","Order":4,"Maxlength":"10"}
        ]"""

        @JvmStatic
        @AfterClass
        fun stopServer() = server.shutdown()
    }

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Clears the stored sign-in, Koin and WorkManager's static default instance so the next
        // test starts without them.
        ConfigurationStore.wipeOut(context)
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }

    /**
     * Pre-order, depth-first: this view first if it is of the type, then each child's subtree.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
            if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) } else emptyList()

    /** The fields' titles as the form shows them, in order. */
    private fun RecyclerView.titles(): List<String> = (0 until childCount).map { row ->
        val view = getChildAt(row)
        // A row's title is its checkbox text, or otherwise its first TextInputLayout's hint; a row
        // with neither throws NoSuchElementException. Only attached rows are read, and the asserts
        // show that hidden fields are not rows at all.
        view.all(CheckBox::class.java).firstOrNull()?.text?.toString()
            ?: view.all(TextInputLayout::class.java).first().hint.toString()
    }

    /**
     * Advances the paused main looper's clock and runs whatever falls due within that time.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until the condition holds; the server's answers come on other threads. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Fails with the description after 10 s of real time.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < deadline)
            idle(50)
            Thread.sleep(10)
        }
    }

    /** A logged-in reporter (org 3, may send plain reports), the reporter screen open with a type that has a form, and a place chosen. */
    private fun openForm(): Pair<ReporterFragment, RecyclerView> {
        val fragment = chooseForm()
        // Gives the form step 600 ms of looper time before polling for its rows.
        idle(600)

        var form: RecyclerView? = null
        waitFor("the form's fields") {
            // Assigned inside the wait so the last lookup is the one returned.
            form = fragment.requireView().all(RecyclerView::class.java).firstOrNull { it.id == R.id.dynamicRecordsRecyclerView }
            (form?.childCount ?: 0) > 0
        }
        // The !! holds because the wait returned only once form had rows.
        return fragment to form!!
    }

    /** As openForm, up to the tap on the form's chip. */
    private fun chooseForm(): ReporterFragment {
        signIn(context, "http://${server.hostName}:${server.port}") {
            permissions = Permissions().fromJson(JSONArray(listOf(Permissions.PermissionIds.isRegularReportPermission.id)))
        }

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ReporterFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        // The type step lists the server's types; the user taps the one with a form.
        waitFor("the incident types") {
            // Exactly one type, the single kind in KINDS; a missing list or adapter compares as
            // false.
            fragment.requireView().findViewById<ListView>(R.id.incidentTypeListView)?.adapter?.count == 1
        }
        fragment.requireView().findViewById<ListView>(R.id.incidentTypeListView).performItemClick(null, 0, 0)
        idle()
        // The location step's outcome, as its map sets it; then the breadcrumb's chip to the form.
        ViewModelProvider(fragment)[ReporterViewModel::class.java].setIncidentLocation(AddressResult(
            source = AddressResult.Source.Google, placeId = "", address = "Main St 1", longitude = 34.8, latitude = 32.1
        ))
        // The "SKIP_RESULTS" result with the form step's index moves the reporter to the form
        // without its UI.
        fragment.childFragmentManager.setFragmentResult("SKIP_RESULTS", bundleOf("skipToAction" to ReporterFragment.Tag.FORM.index))
        return fragment
    }

    /**
     * No assertions: the test passes only if nothing throws while work still pending when the
     * fragment goes away keeps running.
     */
    @Test
    fun leavingTheScreenAsTheFormOpensLeavesTheAppRunning() {
        val fragment = chooseForm()
        idle()
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
        // Runs the posted callbacks and lets server answers arrive after the fragment is removed.
        idle(600)
    }

    @Test
    fun theFormShowsTheFieldsItsRulesAllowAndFollowsTheBox() {
        val (_, form) = openForm()
        // The box arrives ticked, so "Casualties" shows and "Help needed" stays hidden.
        assertEquals(listOf("Injured", "Casualties", "Notes"), form.titles())

        // The only checkbox is the server's ticked box; the click clears it and the rules swap the
        // two fields.
        form.all(CheckBox::class.java).single().performClick()
        idle()
        assertEquals(listOf("Injured", "Help needed", "Notes"), form.titles())
    }

    @Test
    fun theReportReachesTheServerWithWhatTheFormHolds() {
        val (fragment, form) = openForm()
        // Row 0 is the checkbox, so row 1 is "Casualties".
        val casualties = form.getChildAt(1).all(EditText::class.java).single()
        casualties.requestFocus()
        casualties.setText("2")
        // Leaving the field keeps what was typed.
        form.getChildAt(2).all(EditText::class.java).single().requestFocus()
        idle()

        val send = fragment.requireView().findViewById<View>(R.id.sendReportTextView)
        // Sending must be possible with the form as the server sent it plus one typed field.
        assertTrue(send.isShown && send.isEnabled)
        send.performClick()
        var report: RecordedRequest? = null
        waitFor("the report") {
            // takeRequest with a zero timeout returns null when none is waiting, which ends the
            // sequence. Each take removes a request, so the earlier GETs are drained, and the
            // first upsert found is kept across rounds.
            report = generateSequence { server.takeRequest(0, TimeUnit.MILLISECONDS) }
                .firstOrNull { it.path!!.contains("/Incident/Upsert/") } ?: report
            report != null
        }

        // The body is read once here; readUtf8 consumes it.
        val body = JsonParser.parseString(report!!.body.readUtf8()).asJsonObject
        assertEquals("Bearer tok", report!!.getHeader("Authorization"))
        assertEquals(3L, body["OrgID"].asLong)
        val details = body["IncidentDetailsSection"].asJsonObject["IncidentDetailsData"].asJsonObject
        assertEquals(34L, details["MissionKindId"].asLong)
        // The latitude set in chooseForm's location.
        assertEquals(32.1, details["Latitude"].asDouble, 0.0)
        val fields = body["DynamicFieldsSection"].asJsonObject
        // The template from KINDS that the form was fetched with.
        assertEquals(12, fields["TemplateId"].asInt)
        // Only the box and "Casualties" are sent; the hidden "Help needed" and the untouched
        // "Notes" are absent.
        assertEquals(
            mapOf(1 to "true", 2 to "2"),
            fields["DynamicFields"].asJsonArray.associate { it.asJsonObject["ID"].asInt to it.asJsonObject["Value"].asString }
        )
    }

    @Test
    fun aGeocodedAddressPartReadsItsShortName() {
        val part = Gson().fromJson("""{"long_name":"Pier 4","short_name":"P4","types":["premise"]}""", AddressComponents::class.java)
        // The value comes from short_name, not long_name.
        assertEquals("P4", part.shortName)
    }
}
