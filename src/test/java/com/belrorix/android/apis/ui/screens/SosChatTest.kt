/*
 * Robolectric test of the SOS screen's chat. Each test instance signs in against the local backend
 * and starts a LiveChat server that reads the backend's state. The test writes the chat server's
 * URL into the General table before fetching the configurations, opens the countdown, and waits
 * for the panic state fragment and for the chat server to hear user 7 join the incident's room. It
 * then checks a dispatcher line in the list, an answer sent back, and the disconnect once the
 * screen is destroyed. tearDown reuses endSosAndSignOut.
 */
package com.belrorix.android.apis.ui.screens

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.fetchers.ConfigurationBulkFetcher
import com.belrorix.android.apis.model.log_chat.ChatLine
import com.belrorix.android.apis.model.panic.PanicModel
import livechat.LiveChat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import testsupport.runUntil
import testsupport.signInToBackend

/** The SOS screen's chat with the dispatcher, through the live chat stand-in that the organisation's General names. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SosChatTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val backend = signInToBackend(app)
    private val liveChat = LiveChat { backend.state }.start()

    @After
    fun tearDown() = endSosAndSignOut(app)

    /**
     * Copies, under the lock on heard, the lines of user 7 that begin with event, so the test can
     * poll while the chat server keeps adding lines.
     */
    private fun heard(event: String) = synchronized(liveChat.heard) { liveChat.heard.filter { it.startsWith("user 7 $event") } }

    @Test
    fun theDispatchersLineShowsAndTheUsersAnswerGoesToTheIncidentsRoom() {
        // This runs under the backend state's lock and before fetchConfigs, so the fetched General
        // configuration carries the URL.
        synchronized(backend.state) {
            backend.state.rows("General").first { it["Key"].asString == "LiveChatUrl" }.addProperty("Value", liveChat.url)
        }
        assertTrue(ConfigurationBulkFetcher().fetchConfigs(app))
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        val screen = Robolectric.buildActivity(PanicActivity::class.java,
            PanicActivity.createIntent(app, PanicActivity.createCountdownBundle(), false)).setup()
        val activity = screen.get()
        assertTrue(runUntil(20_000) { activity.supportFragmentManager.findFragmentByTag("PanicFragmentTag") is PanicStateFragment })
        val sos = PanicModel.getInstance(app)!!.sosIncidentId
        assertTrue(runUntil(10_000) { heard("adduser 7, , $sos, 3, responder").isNotEmpty() })
        val chat = activity.findViewById<ListView>(R.id.panicStateChatList)
        fun shown() = (0 until chat.adapter.count).map { (chat.adapter.getItem(it) as ChatLine).message }

        liveChat.dispatch(sos.toString(), "Are you hurt?")
        assertTrue(runUntil(5_000) { shown() == listOf("Are you hurt?") })
        val send = activity.findViewById<View>(R.id.panicStateSendButton)
        // The first click goes with the text field still empty.
        send.performClick()
        activity.findViewById<EditText>(R.id.panicStateEditText).setText("My leg")
        send.performClick()
        assertTrue(runUntil(5_000) { shown() == listOf("Are you hurt?", "My leg") })
        // The empty answer was refused: only the typed one reached the server.
        assertEquals(listOf("user 7 sendchat My leg, responder"), heard("sendchat"))

        // The SOS screen closes (as after a cancel): its chat leaves the server.
        screen.pause().stop().destroy()
        assertTrue(runUntil(5_000) { heard("disconnect").isNotEmpty() })
    }
}
