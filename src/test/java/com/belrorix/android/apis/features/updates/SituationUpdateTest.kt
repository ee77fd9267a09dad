package com.belrorix.android.apis.features.updates

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.updates.ui.UserUpdateFragment
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.google.gson.JsonParser
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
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
import org.robolectric.shadows.ShadowAlertDialog
import testsupport.clearSingleton
import testsupport.plainStandIn
import testsupport.runAsOnAPhone
import testsupport.seedState
import testsupport.signIn
import java.time.Duration

/** The situation update screen lists the server's statuses; the one the user picks is set on the user at the server. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SituationUpdateTest {
    companion object {
        /**
         * This is a var, and the server's lambda reads the property on each call, so reassigning
         * it in freshState swaps the server's data without restarting the server.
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
        // Tests change this data, for example by removing an icon or writing fields onto user 7,
        // so each test starts from a new seed.
        state = seedState()
    }

    @After
    fun tearDown() {
        ConfigurationStore.wipeOut(context)
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }

    /**
     * Returns this view if it is a TextView, followed depth-first by every TextView below it.
     * EditText is a TextView, so the dialog's input field is found here too.
     */
    private fun View.texts(): List<TextView> =
        listOfNotNull(this as? TextView) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()

    /**
     * Fails the test once 15 seconds pass. In PAUSED looper mode, main-thread work runs only when
     * the looper is idled, so each turn advances it by 50 ms and then sleeps briefly to let
     * background threads move.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The situation screen, signed in to the stand-in. */
    private fun open(): AppCompatActivity {
        runAsOnAPhone(context)
        state.tokens["tok"] = 7
        // The base URL comes from the single class-level server.
        signIn(context, "http://${server.hostName}:${server.port}")
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
            // commitNow adds the fragment synchronously, so its views exist by the time open()
            // returns.
            it.supportFragmentManager.beginTransaction().add(android.R.id.content, UserUpdateFragment()).commitNow()
        }
    }

    @Test
    fun aStatusPickedOnTheScreenIsSetOnTheUserAtTheServer() {
        val activity = open()
        // This is a lambda rather than a value because the list can be rebuilt. Each call searches
        // afresh by item id and by displayed name.
        val status = { activity.window.decorView.texts().firstOrNull { it.id == R.id.dynamicStatusItemText && it.text == "Available" } }
        waitFor("the statuses") { status() != null }
        // Once statuses are listed, the empty-list message must be GONE.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noUserUpdatesTextView).visibility)
        // The tile holding the status's name takes the tap.
        generateSequence(status() as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        // The update reaches the server asynchronously, so the test waits for the field to appear
        // before asserting on it.
        waitFor("the status at the server") { state.user(7)!!.has("DynamicStatusId") }
        assertEquals(1, state.user(7)!!["DynamicStatusId"].asInt)
        assertEquals("Available", state.user(7)!!["DynamicStatusName"].asString)
    }

    @Test
    fun aStatusThatTakesTextAsksForItOnceItsIconIsLoadedAndSendsIt() {
        val activity = open()
        val status = { activity.window.decorView.texts().firstOrNull { it.id == R.id.dynamicStatusItemText && it.text == "On my way" } }
        waitFor("the statuses") { status() != null }
        generateSequence(status() as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        // The dialog shows once the status's icon came from the server; its text goes with the status.
        waitFor("the text dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // single() fails unless the dialog holds exactly one EditText.
        dialog.window!!.decorView.texts().filterIsInstance<EditText>().single().setText("Five minutes out")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // This waits for the text field rather than the id, since the text is what this status
        // adds.
        waitFor("the status at the server") { state.user(7)!!.has("DynamicStatusText") }
        assertEquals(2, state.user(7)!!["DynamicStatusId"].asInt)
        assertEquals("Five minutes out", state.user(7)!!["DynamicStatusText"].asString)
    }

    @Test
    fun aStatusThatTakesTextButHasNoIconStillAsksForIt() {
        // Removes IconUrl from the second item of the first group in the seeded statuses, so the
        // dialog has to appear with no icon to load.
        state.data.getAsJsonObject("statuses")["Items"].asJsonArray[0].asJsonObject["Items"].asJsonArray[1].asJsonObject.remove("IconUrl")
        val activity = open()
        val status = { activity.window.decorView.texts().firstOrNull { it.id == R.id.dynamicStatusItemText && it.text == "On my way" } }
        waitFor("the statuses") { status() != null }
        generateSequence(status() as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        waitFor("the text dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
    }

    @Test
    fun withNoStatusesTheScreenSaysSo() {
        // JsonObject.add replaces the existing "statuses" member with a single group whose Items
        // list is empty.
        state.data.add("statuses", JsonParser.parseString("""{"Items":[{"Title":"Updates","Items":[]}]}"""))
        val activity = open()
        // isShown is true only when the view and all its ancestors are visible.
        waitFor("the screen's message") { activity.findViewById<View>(R.id.noUserUpdatesTextView)?.isShown == true }
    }
}
