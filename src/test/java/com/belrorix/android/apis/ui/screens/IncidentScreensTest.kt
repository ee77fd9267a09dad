package com.belrorix.android.apis.ui.screens

import android.Manifest
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.permissions.utils.PermissionValuesUtil
import com.belrorix.android.apis.features.responder.model.MissionKindProfile
import com.belrorix.android.apis.jsbridge.event_handlers.ActivityEventHandler
import com.belrorix.android.apis.jsbridge.event_handlers.countdown_panic.CountDownPanicHandler
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.google.gson.Gson
import org.json.JSONObject
import androidx.work.impl.WorkManagerImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.koin.core.context.stopKoin
import testsupport.clearSingleton
import testsupport.runUntil
import testsupport.signInToBackend
import testsupport.waitFor
import time.Clock
import webbridge.PluginManager
import java.lang.ref.WeakReference
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * The journal and responder screens open their bundled pages, and the bridge calls those pages make work when made
 * (the WebView here runs no script, so the test makes them as the pages' script does).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class IncidentScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @After
    fun tearDown() {
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }

    /** The screen's WebView and the bundled page it opened (which must exist), before the screen's first refresh. */
    private fun page(screen: ScreenNames): Pair<Uri, WebView> {
        val web = main.supportFragmentManager.findFragmentByTag(screen.name)!!.requireView().findViewById<WebView>(R.id.fragmentWebView)
        val page = Uri.parse(shadowOf(web).lastLoadedUrl)
        app.assets.open(page.path!!.removePrefix("/android_asset/")).close()
        return page to web
    }

    /** A bridge call as the page's script makes it; an answer that comes later is read as the page reads it. */
    private fun call(web: WebView, action: String, args: String): JSONObject {
        var answer = JSONObject((shadowOf(web).getJavascriptInterface("Android") as PluginManager).exec("NF", action, args, action))
        val queue = shadowOf(web).getJavascriptInterface("JsBridgeContext")
        val dequeue = queue.javaClass.getMethod("dequeue").apply { isAccessible = true }
        if (!answer.getBoolean("finished")) waitFor { (dequeue.invoke(queue) as String).takeIf { it.isNotEmpty() }?.let { answer = JSONObject(it) } != null }
        assertTrue("$action succeeds: $answer", answer.getBoolean("isSuccess"))
        return answer
    }

    /** Opens the main screen past the permission screens, then the journal on it. */
    private fun openJournal(): Pair<Uri, WebView> {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        PermissionValuesUtil(app).apply { save(getPermissionValues().map { it.copy(isNew = false) }) }
        main = Robolectric.buildActivity(MainActivity::class.java, IntentFactory.createMainIntent(app)).setup().get()
        ActivityEventHandler.showScreen(ScreenNames.INCIDENTS, -1, null, main, WeakReference(main))
        main.supportFragmentManager.executePendingTransactions()
        return page(ScreenNames.INCIDENTS)
    }

    @Test
    fun theJournalListsTheUsersIncidentsAndOpensOneWhoseResponderPageShowsItAndSetsTheUsersStatus() {
        val backend = signInToBackend(app)

        // The journal page asks the server, at the address and with the headers the app gives, for the user's incidents.
        val (journal, journalView) = openJournal()
        val comm = JSONObject(call(journalView, "getCommunicationParams", "[]").getString("message"))
        val query = URL("${comm.getString("ApiPath")}/api/${journal.getQueryParameter("app_locale")}/incident/Query3/json/3/3" +
            "?ShowIncidentDetails=true&MobileUserId=${journal.getQueryParameter("userId")}").openConnection() as HttpsURLConnection
        comm.getJSONObject("Header").let { headers -> headers.keys().forEach { query.setRequestProperty(it, headers.getString(it)) } }
        val incidents = JSONObject(query.inputStream.reader().readText()).getJSONArray("IncidentQueryResponses")
        val details = incidents.getJSONObject(0).getJSONObject("IncidentDetailsSection").getJSONObject("IncidentDetailsData")
        assertEquals(1, incidents.length())
        assertEquals("Fire", details.getString("IncidentKindName"))

        // A tap on it opens the responder screen on that incident.
        call(journalView, "switchToScreen", """["responder", ${details.getLong("IncidentID")}]""")
        while (main.supportFragmentManager.findFragmentByTag(ScreenNames.RESPONDER.name)?.view == null) shadowOf(Looper.getMainLooper()).runOneTask()
        val (responder, responderView) = page(ScreenNames.RESPONDER)
        assertEquals("401", responder.getQueryParameter("incidentId"))

        // The responder page shows the incident from the server, and its On scene button sets the user's status there.
        val incident = JSONObject(call(responderView, "getIncidentDataFromApi", "[401, true]").getString("message"))
        assertEquals("Pier 4 warehouse", incident.getJSONArray("IncidentQueryResponses").getJSONObject(0)
            .getJSONObject("IncidentDetailsSection").getJSONObject("IncidentDetailsData").getString("LocationDisplayName"))
        call(responderView, "setIncidentUserStatus", "[401, 120]")
        assertEquals(120, backend.state.find("incidents", "IncidentID", 401)!!.getAsJsonObject("UserStatuses")["7"].asInt)
        val again = JSONObject(call(responderView, "getIncidentDataFromApi", "[401, true]").getString("message"))
        assertEquals(120, again.getJSONArray("IncidentQueryResponses").getJSONObject(0).getJSONArray("UsersActiveInIncident")
            .getJSONObject(0).getInt("userStatus"))
    }

    @Test
    fun aUnitAssignedJustAfterTheJournalOpenedRefreshesItsPage() {
        signInToBackend(app)
        val (_, journal) = openJournal()
        val refreshed = { shadowOf(journal).lastLoadedUrl.contains("RefreshJournal") || shadowOf(journal).lastLoadedUrl.contains("RefreshIncident") }
        assertTrue("the journal refreshes as it opens", runUntil(2_000) { refreshed() })

        // Within the second, the user is assigned a unit: the page is told once the second is over.
        journal.loadUrl("about:blank")
        val store = ConfigurationStore.getInstance()
        store.setUserDetails(app, store.userDetails.apply { unitId = 21 }, false)
        assertTrue("the journal refreshes for the unit", runUntil(5_000) { refreshed() })
    }

    @Test
    @Config(application = Application::class)
    fun anSlaCountdownSavedBeforeTheAppRestartedGoesOn() {
        Prefs.write(app, "CountdownSosDeadline", """{"incidentId":401,"deadline":${Clock.now() + 60_000}}""")

        CountDownPanicHandler.getInstance().attach(app)

        assertTrue(CountDownPanicHandler.getInstance().hasDeadline())
    }

    @Test
    @Config(application = Application::class)
    fun aMissionKindsProfileIsReadWithItsName() {
        val profile = Gson().fromJson("""{"ProfileId":2,"ProfileName":"Responder"}""", MissionKindProfile::class.java)
        assertEquals("Responder", profile.profileName)
    }
}
