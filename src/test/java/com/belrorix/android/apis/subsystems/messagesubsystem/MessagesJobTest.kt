package com.belrorix.android.apis.subsystems.messagesubsystem

import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageKind
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageState
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode
import com.belrorix.android.apis.subsystems.messagesubsystem.model.MessagesModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import testsupport.signInToBackend

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MessagesJobTest {

    @Test
    fun aMessageToAPickedContactIsSentAndTheirMessageIsReadAndAnswered() {
        val app = RuntimeEnvironment.getApplication()
        val backend = signInToBackend(app)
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

        val sent = model.queryMessages(app, MessagesListMode.OUTBOX)!!.single()
        assertEquals("North gate", sent.message)
        val stored = backend.state.find("messages", "Id", sent.id)!!
        assertEquals(8, stored.getAsJsonArray("UserMessageResponses")[0].asJsonObject["MobileUserId"].asInt)

        // The second user's message in the inbox, read, then answered.
        val fromDan = model.queryMessages(app, MessagesListMode.INBOX)!!.single()
        assertEquals("Dan Cho", fromDan.creatorDisplayName)
        assertTrue(model.sendStatusOnly(app, fromDan, MessageState.MESSAGE_READ, null).isSuccess)
        assertTrue(model.sendReply(app, fromDan, null, "Taking the north gate", false).isSuccess)
        val answer = backend.state.find("messages", "Id", fromDan.id)!!.getAsJsonArray("UserMessageResponses")[0].asJsonObject
        assertEquals(MessageState.USER_REPLIED.serverEnum, answer["UserMessageStatus"].asInt)
        assertEquals("Taking the north gate", answer["AnswerText"].asString)
        assertEquals(MessageState.USER_REPLIED, model.getMessages(app, MessagesListMode.INBOX)!!.single().currentResponse.getState())
    }
}
