/*
 * Drives sign-in and the main screen end to end under Robolectric with a paused main looper,
 * against a loopback HTTPS MockWebServer whose answers each test picks by request path. Network
 * and storage work runs off the main thread, so tests advance the looper clock beside real time
 * through idleUntil rather than idling once. The server, its temporary trust store, the JVM
 * trust-store properties, Koin, the WorkManager singleton and the event buses are process-wide, so
 * tearDown resets each after every test. Most tests go through mainScreen; the first one signs in
 * through the login screen itself.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import android.Manifest
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.permissions.ui.PermissionsActivity
import com.belrorix.android.apis.features.quota.model.QuotaItem
import com.belrorix.android.apis.features.quota.presentation.QuotaViewModel
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.features.permissions.utils.PermissionValuesUtil
import com.belrorix.android.apis.model.configuration.datastructs.Permissions
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.dashboard.data_structs.TaskDescriptor
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.model.systemstate.SystemStateRegistrar
import com.belrorix.android.apis.ui.screens.EulaActivity
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.ui.screens.LoginActivity
import com.belrorix.android.apis.ui.screens.MainActivity
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import json.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import testsupport.clearEventBuses
import testsupport.clearSingleton
import testsupport.signIn
import java.io.File
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class DashboardTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server and port.
     */
    private val server = MockWebServer()
    /**
     * A PKCS12 file that startServer fills with the server's certificate; its path is published
     * through javax.net.ssl.trustStore.
     */
    private val trustStore = File.createTempFile("loopback", ".p12")

    @After
    fun tearDown() {
        server.shutdown()
        trustStore.delete()
        // These properties are JVM-wide; if left set, later tests would point at the deleted file.
        System.clearProperty("javax.net.ssl.trustStore")
        System.clearProperty("javax.net.ssl.trustStorePassword")
        stopKoin()
        // WorkManager keeps its default instance in a static field; clearing it lets the next
        // test's application set up a new one instead of reusing this test's.
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
        clearEventBuses()
    }

    /** A loopback HTTPS server that both HttpsURLConnection and the app's Retrofit clients (OkHttp) trust. */
    private fun startServer(answer: (String) -> String) {
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        // The false means no proxy tunnel: the server speaks TLS directly.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory())
        // load(null, null) creates an empty keystore. The certificate goes in as a trusted entry,
        // saved with the password pw that is also set as a property below.
        KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("loopback", certificate.certificate) }
            .let { keys -> trustStore.outputStream().use { keys.store(it, "pw".toCharArray()) } }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "pw")
        // Every request gets a default 200 response whose body is what the test's lambda returns
        // for the path, query string included.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(answer(request.path!!))
        }
        // start binds a free port, which server.port then reports for the URLs.
        server.start()
    }

    /** Lets the main looper's clock run beside the real one until [done] holds (background threads do the I/O). */
    private fun idleUntil(done: () -> Boolean) {
        // The wait is capped at 15 s of wall time. If done never holds, the loop just ends and the
        // caller's assertion reports the failure.
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Each round advances the paused looper clock by 100 ms, running due messages, then
            // sleeps 20 ms so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Signs in against a server that answers "{}", with the permissions screen seen and location granted, and sets up the main screen. */
    private fun mainScreen(user: UserDetails.() -> Unit = {}): ActivityController<MainActivity> {
        // Every path is answered with an empty JSON object.
        startServer { "{}" }
        val app = RuntimeEnvironment.getApplication()
        signIn(app, "https://localhost:${server.port}", user)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        PermissionValuesUtil(app).apply { save(getPermissionValues().map { it.copy(isNew = false) }) }
        // setup runs the activity through create, start, resume and visible with the intent
        // IntentFactory builds.
        return Robolectric.buildActivity(MainActivity::class.java, IntentFactory.createMainIntent(app)).setup()
    }

    /**
     * Reads the text of the view with this id inside each child, in child order; a child without
     * that view makes the call fail.
     */
    private fun texts(group: ViewGroup, id: Int) = (0 until group.childCount)
        .map { group.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun aSignedInResponderSeesTheServersDashboardTilesTheBellAndTheDrawer() {
        // Answers the token, login, home-screen and notification-count paths; any other path gets
        // an empty object.
        startServer { path ->
            val host = "localhost:${server.port}"
            when {
                path.endsWith("/OAuth/AccessToken") -> """{"access_token":"tok","LoginUrl":"$host","ServerName":"srv"}"""
                path.contains("/User/Login/json/") ->
                    """{"MobileUser":{"UserId":7,"OrganizationId":3,"UserName":"ann","FirstName":"Ann","LastName":"Lee","Permissions":[1121]}}"""
                // Organization 3 and user 7 from the login answer reappear in this path. Incidents
                // is listed first but has Order 2, so the expected Report, Incidents below shows
                // that the tiles follow Order, not list position.
                path.contains("/MobileHomeScreen/Query/json/3/3?UserId=7") -> """{"Items":[{"_id":"a","OrganizationId":3,"ProfileId":1,"Buttons":[
                    {"ButtonTypeId":5,"Order":2,"MobileHomeScreenButtonType":{"_id":"i","Id":5,"IconUrl":"","BackgroundColor":"#993366","Text":"Incidents","TextColor":"#FFFFFF","PermissionIds":[]}},
                    {"ButtonTypeId":2,"Order":1,"MobileHomeScreenButtonType":{"_id":"r","Id":2,"IconUrl":"","BackgroundColor":"#336699","Text":"Report","TextColor":"#FFFFFF","PermissionIds":[]}}]}]}"""
                // The count is a bare number, 3, which the bell badge must show.
                path.contains("/User/GetUserPushNotificationsCount/json/3/3?MobileUserId=7") -> "3"
                else -> "{}"
            }
        }

        // The permissions screen has been seen and location granted, so the main screen stays.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        PermissionValuesUtil(app).apply { save(getPermissionValues().map { it.copy(isNew = false) }) }

        // The sign-in: the server answers, the app fetches the configurations and the dashboard's buttons, then goes on.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.loginServer).setText("https://localhost:${server.port}")
        login.findViewById<EditText>(R.id.loginUserName).setText("ann")
        login.findViewById<EditText>(R.id.loginPassword).setText("pw")
        login.findViewById<Button>(R.id.loginButton).performClick()
        var next: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns, so it is saved into next the moment
        // it appears.
        idleUntil { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        assertEquals(EulaActivity::class.java.name, next?.component?.className)

        // The main screen as the bootstrap screen starts it; the tiles are the ones the sign-in fetched, in the server's order.
        val main = Robolectric.buildActivity(MainActivity::class.java, IntentFactory.createMainIntent(app)).setup().get()
        // This is a lambda so that each call looks the toolbar up afresh while the dashboard
        // loads.
        val tiles = { main.findViewById<ViewGroup>(R.id.dashboardToolbar) }
        // The safe call and the 0 default cover the toolbar not being in the layout yet.
        idleUntil { (tiles()?.childCount ?: 0) > 0 }
        assertEquals(listOf("Report", "Incidents"), texts(tiles(), R.id.dashboardButtonText))
        assertEquals("Ann Lee", main.findViewById<TextView>(R.id.dashInfoBarUsername).text.toString())
        // The bell in the toolbar carries the count of the user's notifications.
        idleUntil { main.findViewById<TextView>(R.id.cart_badge)?.text?.toString() == "3" }
        assertEquals(View.VISIBLE, main.findViewById<TextView>(R.id.cart_badge).visibility)
        val drawer = main.findViewById<ListView>(R.id.nav_view_list)
        // getView builds row 0 straight from the adapter, so no layout pass is needed.
        assertEquals("Home", (drawer.adapter.getView(0, null, drawer).findViewById<TextView>(R.id.nav_menu_row_text)).text.toString())

        // A tile hands on to its screen.
        tiles().getChildAt(1).performClick()
        // Child 1 is Incidents after sorting. The wait needs a second entry above the dashboard's,
        // and the top entry must be named INCIDENTS.
        idleUntil { main.supportFragmentManager.backStackEntryCount > 1 }
        val stack = main.supportFragmentManager
        assertEquals("INCIDENTS", stack.getBackStackEntryAt(stack.backStackEntryCount - 1).name)
    }

    @Test
    fun homeFromTheDrawerLeavesOneDashboardOnTheBackStack() {
        val main = mainScreen().get()
        val stack = main.supportFragmentManager
        // The dashboard entry arrives asynchronously, so the test waits for the first one.
        idleUntil { stack.backStackEntryCount > 0 }

        val drawer = main.findViewById<ListView>(R.id.nav_view_list)
        // Clicks position 0, the Home row checked in the first test.
        drawer.performItemClick(drawer.adapter.getView(0, null, drawer), 0, drawer.adapter.getItemId(0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("DASHBOARD"), (0 until stack.backStackEntryCount).map { stack.getBackStackEntryAt(it).name })
    }

    @Test
    fun aClosedMainScreensToolbarTakesNoMoreStateChanges() {
        val controller = mainScreen { permissions = Permissions().fromJson(JSONArray("[1121]")) }
        val menu = controller.get().findViewById<Toolbar>(R.id.toolbar).menu
        idleUntil { menu.findItem(R.id.action_status) != null }
        val status = menu.findItem(R.id.action_status)
        // The activity is taken through pause, stop and destroy in order; status was fetched
        // beforehand so it can still be checked afterwards.
        controller.pause().stop().destroy()

        // A state change after the screen is gone leaves its toolbar's icons as they are.
        status.icon = null
        (CallbackRegistry.instance.register("SystemStateRegistrar", SystemStateRegistrar::class.java) as SystemStateRegistrar)
            .call("StateChangeEvent", this, SystemState.getWorkStatus(), SystemState.preparednessLevel)
        // Gives any posted icon update half a second of looper time before the null is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(status.icon)
    }

    @Test
    fun aClosedMainScreenIsNotFinishedAgainByALaterLogout() {
        val controller = mainScreen()
        controller.pause().stop().destroy()

        // A logout's shutdown events reach only the screens still open; the closed one is not finished again.
        LifeCycleShell.registrar.dispatchStartingShutdown(Bundle())
        // Both shutdown phases are sent, starting and then complete, through the shared registrar.
        LifeCycleShell.registrar.dispatchShutdownComplete(Bundle())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Destroying through the controller does not call finish, so isFinishing stays false
        // unless something finishes the activity afterwards.
        assertEquals(false, controller.get().isFinishing)
    }

    @Test
    fun theDefaultReportTileKeepsItsColourWhenTheQuotaAllowsAReport() {
        val main = mainScreen { permissions = Permissions().fromJson(JSONArray(listOf(Permissions.PermissionIds.isAbleToSeeReporter.id))) }.get()
        val tiles = { main.findViewById<ViewGroup>(R.id.dashboardToolbar) }
        idleUntil { (tiles()?.childCount ?: 0) > 0 }
        // The tile is found by its localized label, not by its position.
        val report = tiles().getChildAt(texts(tiles(), R.id.dashboardButtonText).indexOf(main.getString(R.string.report)))

        // The server's quota leaves reports to make: the default bar's report tile stays enabled in its own colour.
        ViewModelProvider(main)[QuotaViewModel::class.java].saveQuota(listOf(QuotaItem(7, 1, 20, 0, 3, 0, 1, false, emptyList())))
        // One idle runs whatever the save posted to the main looper before the colour is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The background must be a ColorDrawable, or the cast fails.
        assertEquals(ContextCompat.getColor(main, R.color.dashButtonsReporterBg), (report.background as ColorDrawable).color)
    }

    @Test
    fun aStoredIncidentTaskKeepsItsKindNameWhenReadBack() {
        // The kind name from IncidentKindName lands in description and must survive a toJson
        // followed by fromJson.
        val task = TaskDescriptor().fromJson(JsonParser(
            JSONObject("""{"DashboardQueryResponseItemType":1,"IncidentId":12,"IncidentKindName":"Fire"}""")))
        val restored = TaskDescriptor().fromJson(JsonParser(task.toJson())) as TaskDescriptor
        assertEquals("Fire", restored.description)
    }

    @Test
    fun aMissingLocationPermissionSendsTheMainScreenToThePermissionsScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The bundle under LaunchBundleExtra, holding id 12, must be handed on to the permissions
        // screen.
        val launch = IntentFactory.createMainIntent(app).putExtra("LaunchBundleExtra", Bundle().apply { putString("id", "12") })
        // Only create runs and no permission is granted, so the redirect must already happen
        // during create.
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).create()

        val next = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PermissionsActivity::class.java.name, next?.component?.className)
        // extractLaunchBundle reads the same bundle back off the forwarded intent.
        assertEquals("12", IntentFactory.extractLaunchBundle(next)?.getString("id"))
        assertEquals(true, controller.get().isFinishing)
    }
}
