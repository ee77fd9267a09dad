/*
 * Drives the messages subsystem against the signed-in backend with three tests. The first sends a
 * message to a contact found by search and answers an incoming message in the reader. The second
 * opens the reader from a message id given to MessageFrameFragment. The third sends rich text
 * whose script and event handler are stripped while the formatting, link and image stay. After
 * each test, Koin, WorkManager's cached instance and the event buses are cleared.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.os.Bundle
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.Permissions
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageKind
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageState
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode
import com.belrorix.android.apis.subsystems.messagesubsystem.model.MessagesModel
import jp.wasabeef.richeditor.RichEditor
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import testsupport.clearEventBuses
import testsupport.clearSingleton
import testsupport.signInToBackend
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MessagesJobTest {

    @After
    fun tearDown() {
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
        clearEventBuses()
    }

    @Test
    fun aMessageToAPickedContactIsSentAndTheirMessageIsAnsweredInTheReader() {
        val app = RuntimeEnvironment.getApplication()
        val backend = signInToBackend(app)
        // The sending half uses the model directly, with no screen.
        val model = MessagesModel()

        // The composer's contact picker finds the second user; the message goes to the picked contact.
        val dan = model.searchContacts("dan").single()
        assertEquals("Dan Cho", dan.name)
        model.addContact(dan)
        val message = model.createMessage(MessageKind.MESSAGE).apply {
            setMessage("North gate")
            setRecipients(model.contacts)
        }
        assertTrue(model.sendMessage(message).isSuccess)
        // The outbox must then hold exactly one message, with the text set above.
        val sent = model.queryMessages(app, MessagesListMode.OUTBOX)!!.single()
        assertEquals("North gate", sent.message)
        val stored = backend.state.find("messages", "Id", sent.id)!!
        // The backend stores one response per recipient; the first belongs to the picked contact,
        // mobile user 8.
        assertEquals(8, stored.getAsJsonArray("UserMessageResponses")[0].asJsonObject["MobileUserId"].asInt)

        // The second user's message, opened from the inbox and answered in the reader.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MessageFrameFragment()).commitNow()
        val inbox = activity.findViewById<ListView>(R.id.messagesList)
        // The inbox must show one message; the backend has it under Id 501, as read below.
        waitFor { inbox.adapter?.count == 1 }
        // performItemClick with a newly made row view acts as a tap on the first row.
        inbox.performItemClick(inbox.adapter.getView(0, null, inbox), 0, 0)
        waitFor { activity.findViewById<EditText?>(R.id.messageReaderEditText) != null }
        activity.findViewById<EditText>(R.id.messageReaderEditText).setText("Taking the north gate")
        activity.findViewById<android.view.View>(R.id.messageReaderSendButton).performClick()
        // Sending closes the reader, so its fragment leaves the manager.
        waitFor { activity.supportFragmentManager.findFragmentByTag("MessageReaderFragment") == null }

        // The reader closes back to the list; the app stays.
        assertNull(activity.supportFragmentManager.findFragmentByTag("MessageReaderFragment"))
        assertFalse(activity.isFinishing)
        // The answer is recorded on the first response of message 501, with USER_REPLIED's server
        // value as its status.
        val answer = backend.state.find("messages", "Id", 501)!!.getAsJsonArray("UserMessageResponses")[0].asJsonObject
        assertEquals(MessageState.USER_REPLIED.serverEnum, answer["UserMessageStatus"].asInt)
        assertEquals("Taking the north gate", answer["AnswerText"].asString)
    }

    @Test
    fun theMessageGivenByItsNotificationOpensInTheReader() {
        val app = RuntimeEnvironment.getApplication()
        signInToBackend(app)
        // The inbox as the app last fetched it; the second user's message came with a notification.
        assertEquals(501L, MessagesModel().queryMessages(app, MessagesListMode.INBOX)!!.single().id)

        // The notification starts the app, whose first screen is the messages screen with the message's id.
        val launch = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        val activity = launch.get()
        // The message id goes under TestMessageIdExtra, and the frame is expected to open the
        // reader for it.
        val frame = MessageFrameFragment().apply { arguments = Bundle().apply { putLong("TestMessageIdExtra", 501L) } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, frame).commitNow()
        launch.start().postCreate(null).resume().visible()
        waitFor { activity.supportFragmentManager.findFragmentByTag("MessageReaderFragment") != null }

        assertNotNull(activity.supportFragmentManager.findFragmentByTag("MessageReaderFragment"))
    }

    @Test
    fun aComposedMessageKeepsItsRichTextAndLosesItsScripts() {
        val app = RuntimeEnvironment.getApplication()
        val backend = signInToBackend(app)
        // Sets the user's permissions to just the send-messages id before the composer opens.
        ConfigurationStore.getInstance().userDetails.permissions = Permissions().fromJson(JSONArray(listOf(Permissions.PermissionIds.isAllowedToSendMessages.id)))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val composer = MessageComposerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, composer, "MessageComposerFragment")
            .addToBackStack("MESSAGES_COMPOSER").commit()
        activity.supportFragmentManager.executePendingTransactions()

        // The recipient as the contact picker adds it; the body as pasted from a page that carries a script.
        val model = MessageComposerFragment::class.java.getDeclaredField("model").apply { isAccessible = true }.get(composer) as MessagesModel
        model.addContact(model.searchContacts("dan").single())
        activity.findViewById<EditText>(R.id.messageComposerSubject).setText("Meeting point")
        activity.findViewById<RichEditor>(R.id.richTextEditorTextBox).html = "<b>Meet</b> at the <a href=\"https://example.com/map\">north gate</a>" +
            "<script type=\"text/javascript\">track()</script><img src=\"https://example.com/gate.png\" style=\"width:100%\" onerror=\"track()\">"
        activity.findViewById<android.view.View>(R.id.messageComposerSendButton).performClick()
        // The backend's Message field carries the subject, so the sent message is found by
        // "Meeting point".
        waitFor { backend.state.rows("messages").any { it["Message"]?.asString == "Meeting point" } }

        val sent = backend.state.rows("messages").single { it["Message"]?.asString == "Meeting point" }
        // The script element and the img's onerror attribute are gone, while the bold text, the
        // link and the img with its src and style are kept as written.
        assertEquals("<b>Meet</b> at the <a href=\"https://example.com/map\">north gate</a><img src=\"https://example.com/gate.png\" style=\"width:100%\">",
            sent["MessageHtml"].asString)
    }
}
