/*
 * Robolectric tests that start from a signed-in main screen, with the main looper paused and
 * StartApp.PlayServicesProvider as a shadow. Before each test, the init block signs in against the
 * backend, fetches the organisation's configurations, grants location and phone permissions and
 * saves the permission values as no longer new. The tests follow the SOS widget through the splash
 * to a main screen in COUNTDOWN, and the drawer's emergency row and PhoneDialer to ACTION_CALL
 * intents. They also follow the tutorial and the library tile to the WebView's URL and geolocation
 * prompt. tearDown ends the SOS singletons, stops Koin, and clears WorkManager's default instance
 * and the event buses.
 */
package com.belrorix.android.apis.ui.screens

import android.Manifest
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.allViews
import androidx.work.impl.WorkManagerImpl
import app.phone.PhoneDialer
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.permissions.utils.PermissionValuesUtil
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.configuration.fetchers.ConfigurationBulkFetcher
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.panic.PanicState
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.ui.widgets.SosWidgetProvider
import com.squareup.picasso.PicassoProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import start.StartApp
import testsupport.backend
import testsupport.clearEventBuses
import testsupport.clearSingleton
import testsupport.runUntil
import testsupport.signInToBackend

/** The SOS widget, the drawer's emergency call and the SOS instructions, from a signed-in main screen. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = [StartApp.PlayServicesProvider::class])
class SosFromTheMainScreenTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * JUnit makes a new instance for each test, so this sign-in and setup repeat before every
     * test.
     */
    init {
        // Signed in, with the organisation's configurations; the permissions screen seen and its permissions granted.
        signInToBackend(app)
        // fetchConfigs must return true, or construction of the test fails.
        assertTrue(ConfigurationBulkFetcher().fetchConfigs(app))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE)
        PermissionValuesUtil(app).apply { save(getPermissionValues().map { it.copy(isNew = false) }) }
    }

    @After
    fun tearDown() {
        PanicShell.shutdown()
        PanicModel.shutdown()
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
        clearEventBuses()
    }


    /**
     * Defaults to the plain main intent; the widget test passes one that carries a launch bundle.
     */
    private fun main(intent: Intent = IntentFactory.createMainIntent(app)) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    @Test
    fun theSosWidgetStartsTheCountdownThroughTheSplash() {
        Prefs.write(app, "UserAcceptedEula", true)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widget = widgets.createWidget(SosWidgetProvider::class.java, R.layout.sos_widget_layout)
        // Clicking the widget's button view must start an activity, which the next lines read off
        // the application's shadow.
        widgets.getViewFor(widget).findViewById<TextView>(R.id.friendly_button).performClick()
        val tapped = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, tapped.component!!.className)

        // The splash hands the widget's request on (each screen after it forwards the launch bundle to the main screen).
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tapped).setup().get()
        // The splash's next screen may take time to start, so the looper is run for up to 10 s
        // until one is queued.
        assertTrue(runUntil(10_000) { shadowOf(splash).peekNextStartedActivity() != null })
        // extractLaunchBundle must find the bundle in that intent, or the !! fails the test.
        val launch = IntentFactory.extractLaunchBundle(shadowOf(splash).nextStartedActivity)!!
        assertEquals("sometime", launch.getString("panic"))

        // The bundle goes back in under LaunchBundleExtra, and building the main screen with it
        // must leave PanicModel in COUNTDOWN.
        main(IntentFactory.createMainIntent(app).putExtra("LaunchBundleExtra", launch))
        assertEquals(PanicState.COUNTDOWN, PanicModel.getInstance(app)!!.state)
    }

    @Test
    fun theDrawersEmergencyEntryCallsTheOrganizationsNumber() {
        val list = main().findViewById<ListView>(R.id.nav_view_list)
        // Each row is inflated fresh with getView(position, null, list), and the one whose text
        // reads Call emergency number is chosen; first throws if none does.
        val row = (0 until list.adapter.count).first {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.nav_menu_row_text).text.toString() == "Call emergency number"
        }
        // A fresh view for that row is passed to the click, together with the adapter's item id.
        list.performItemClick(list.adapter.getView(row, null, list), row, list.adapter.getItemId(row))
        assertTrue(runUntil(2_000) { shadowOf(app).peekNextStartedActivity() != null })
        val call = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:555-0100", call.dataString)
    }

    @Test
    fun theEmergencyNumberWithoutThePhonePermissionReportsNoCall() {
        // Only CALL_PHONE is withdrawn; the location permissions from init stay granted.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        assertFalse(PhoneDialer.dialNumber(app, "555-0100"))
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun theInstructionsPageGetsTheLocationWithoutItBeingKeptForItsOrigin() {
        val main = main()
        main.findViewById<TextView>(R.id.sideMenuBottomPartTutorial).performClick()
        // The tutorial's WebView appears after the click is handled, so the looper is run until
        // the view is found.
        assertTrue(runUntil(2_000) { main.findViewById<WebView>(R.id.sosInstructionWebView) != null })
        val answers = mutableListOf<Boolean>()
        // The prompt callback records allow and retain: the page must get the location (true)
        // without the permission being remembered (false).
        shadowOf(main.findViewById<WebView>(R.id.sosInstructionWebView)).webChromeClient!!
            .onGeolocationPermissionsShowPrompt("https://localhost") { _, allow, retain -> answers += listOf(allow, retain) }
        assertEquals(listOf(true, false), answers)
    }

    @Test
    fun aCallCentreChosenAgainIsTheOneDialled() {
        val panic = PanicModel.getInstance(app)!!
        // The second forced centre replaces the first, so 555-0122 is the number dialled.
        panic.forceCallCentre("North", "555-0111")
        panic.forceCallCentre("South", "555-0122")
        panic.dialEmergencyNumber(app)
        assertTrue(runUntil(2_000) { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals("tel:555-0122", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun theTutorialOpensTheOrganizationsSosInstructions() {
        // When opened from the side menu, the URL carries triggeredBy=menu; the library tile test
        // expects the same URL with triggeredBy=dashboard.
        val main = main()
        main.findViewById<TextView>(R.id.sideMenuBottomPartTutorial).performClick()
        assertTrue(runUntil(2_000) { main.findViewById<WebView>(R.id.sosInstructionWebView) != null })
        assertEquals("https://localhost/tutorial?lang=en&device=android&orgId=3&userId=7&triggeredBy=menu&accessToken=tok",
            shadowOf(main.findViewById<WebView>(R.id.sosInstructionWebView)).lastLoadedUrl)
    }

    @Test
    fun theLibraryTileOpensTheOrganizationsInstructionsOnceTheConfigurationIsReady() {
        // The responder's details as the sign-in stores them: permission 1166 shows the CMS tile.
        ConfigurationStore.getInstance().setUserDetails(app, UserDetails().fromJson(JSONObject(backend.state.user(7).toString())), false)
        val main = main()
        // The CMS tile is found by its tag anywhere inside the dashboard toolbar; the lookup gives
        // null until the toolbar and tile exist.
        val tile = { main.findViewById<ViewGroup>(R.id.dashboardToolbar)?.allViews?.firstOrNull { it.tag == HubKeys.CMS } }
        assertTrue(runUntil(5_000) { tile() != null })
        assertEquals("Library", tile()!!.findViewById<TextView>(R.id.dashboardButtonText).text.toString())
        tile()!!.performClick()
        assertTrue(runUntil(2_000) { main.findViewById<WebView>(R.id.sosInstructionWebView) != null })
        assertEquals("https://localhost/tutorial?lang=en&device=android&orgId=3&userId=7&triggeredBy=dashboard&accessToken=tok",
            shadowOf(main.findViewById<WebView>(R.id.sosInstructionWebView)).lastLoadedUrl)
    }

    @Test
    fun aLibraryIconTheServerDoesNotHaveLeavesTheTileWithItsOwnIcon() {
        // Registers Picasso's content provider, which gives Picasso its context for image loading.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ConfigurationStore.getInstance().setUserDetails(app, UserDetails().fromJson(JSONObject(backend.state.user(7).toString())), false)
        // Item 248 points at the backend's icons/cms/library.png, which this test's name says the
        // server does not have.
        ConfigurationStore.getInstance().orgConfigs.add(248, OrgConfigData.Item(3, 248, "${backend.url}/icons/cms/library.png"))
        val main = main()
        val tile = { main.findViewById<ViewGroup>(R.id.dashboardToolbar)?.allViews?.firstOrNull { it.tag == HubKeys.CMS } }
        assertTrue(runUntil(5_000) { tile() != null })
        assertEquals("Library", tile()!!.findViewById<TextView>(R.id.dashboardButtonText).text.toString())
        // The tile's image must still be built from the app's own library drawable.
        assertEquals(R.drawable.ic_icon_tutorial_library,
            shadowOf(tile()!!.findViewById<ImageView>(R.id.dashboardButtonImage).drawable).createdFromResId)
    }
}
