/*
 * Runs MainActivity under Robolectric, with a paused main looper and native graphics, against the
 * backend that signInToBackend starts, and checks the bell's notification list from badge to
 * opened incident. The test stores the user's details, grants location and saves every permission
 * entry as no longer new, then starts the activity. rows walks the View tree and, inside each
 * Compose root, the semantics tree, to find clickable nodes. waitFor alternates looper time, a
 * drawn frame and a real sleep, so that both the app's network threads and Compose layout can move
 * on. The test checks the badge going from 2 to 1, the server's read flags and the opened
 * ResponderFragment's argument.
 */
package com.belrorix.android.apis.features.notification

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.permissions.utils.PermissionValuesUtil
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.ui.screens.MainActivity
import com.belrorix.android.apis.ui.screens.ResponderFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import testsupport.signInToBackend
import java.time.Duration

/** The bell's list of the user's unread notifications: opening one marks it read at the server and opens its incident. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationsScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned inside the test before the first waitFor; waitFor draws this activity's decor view,
     * so calling it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    /** The rows a user can tap on the Compose screens, as a reader reads them (their texts). */
    private fun rows(view: View): List<SemanticsNode> =
        (if (view is ViewRootForTest) generateSequence(listOf(view.semanticsOwner.rootSemanticsNode)) { level ->
            level.flatMap { it.children }.takeIf { it.isNotEmpty() }
        }.flatten().filter { SemanticsActions.OnClick in it.config }.toList() else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { rows(view.getChildAt(it)) } else emptyList())

    /** Lets the main looper's clock run beside the real one (the app's I/O), the screen drawing a frame each time (Compose lays out as it draws). */
    private fun waitFor(done: () -> Boolean) {
        // At most 100 rounds, about 10 s of looper time and 5 s of real sleep. It returns quietly
        // on timeout, so the assertion that follows is what fails.
        for (i in 0 until 100) {
            // The condition is checked before advancing, so a condition that already holds costs
            // no time.
            if (done()) return
            // In PAUSED mode posted tasks run only when the looper is idled; idleFor also moves
            // its clock forward and runs delayed tasks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Bitmap.createBitmap rejects a zero width or height, so this relies on the decor view
            // having been laid out by setup().
            main.window.decorView.run { draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))) }
            // Real time for the app's worker threads to receive server responses and post them to
            // the main looper.
            Thread.sleep(50)
        }
    }

    /**
     * A node without a Text property gives an empty list; each AnnotatedString becomes its plain
     * text.
     */
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    @Test
    fun openingANotificationMarksItReadAtTheServerAndOpensItsIncident() {
        // The returned backend's state is read at the end to check the read flags on the server.
        val backend = signInToBackend(app)
        // The user's details (with the responder's permissions) as the sign-in stores them from the server.
        ConfigurationStore.getInstance().setUserDetails(app, UserDetails().fromJson(JSONObject(backend.state.user(7).toString())), false)
        // Both location permissions are granted because PermissionValuesUtilTest shows that
        // missing location alone makes needToOpenPermissionsActivity answer true.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Each entry is saved as a copy with isNew false; with location granted, this is the state
        // in which needToOpenPermissionsActivity answers false.
        PermissionValuesUtil(app).apply { save(getPermissionValues().map { it.copy(isNew = false) }) }
        main = Robolectric.buildActivity(MainActivity::class.java, IntentFactory.createMainIntent(app)).setup().get()
        val badge = main.findViewById<android.widget.TextView>(R.id.cart_badge)
        // "2" is the server's two unread notifications, ids 1 and 2, both still unread at the
        // start.
        waitFor { badge.text.toString() == "2" }

        (badge.parent as View).performClick()
        // count == 1 rather than any, so a duplicated row keeps the wait going, and single() below
        // then throws.
        waitFor { rows(main.window.decorView).count { "Fire at Pier 4 warehouse" in it.texts() } == 1 }
        val row = rows(main.window.decorView).single { "Fire at Pier 4 warehouse" in it.texts() }
        // Blank texts and the relative age (the text containing "ago"), which changes with the
        // clock, are dropped, leaving the title and the body.
        assertEquals(listOf("New incident 401", "Fire at Pier 4 warehouse"), row.texts().filter { it.isNotBlank() && !it.contains("ago") })

        // Invokes the node's semantic click action directly; !! throws if the node has OnClick
        // without an action.
        row.config[SemanticsActions.OnClick].action!!.invoke()
        // Re-queried on every call because the fragment appears only after the tap; singleOrNull
        // gives null for none or for more than one.
        val responder = { main.supportFragmentManager.fragments.filterIsInstance<ResponderFragment>().singleOrNull() }
        // Both results must hold at once: the incident screen is open and the badge has dropped by
        // one.
        waitFor { responder() != null && badge.text.toString() == "1" }
        assertEquals(true, backend.state.find("notifications", "Id", 1)!!["IsReadNotification"].asBoolean)
        // Only the tapped notification is marked read; the other keeps its unread flag.
        assertEquals(false, backend.state.find("notifications", "Id", 2)!!["IsReadNotification"].asBoolean)
        assertEquals("1", badge.text.toString())
        // 401 is the incident named in the row's title "New incident 401".
        assertEquals(401L, responder()!!.requireArguments().getLong("IncidentIdExtra"))
    }
}
