/*
 * Checks that AppCallLogService turns chat messages, posted as a ChatMessagesEvent on the default
 * bus, into call log entries. Before each test, a fake Android key store is installed and Firebase
 * is initialised. After each test, the service is unregistered from every bus and both its
 * singleton and the database helper's singleton are cleared, so the next getInstance builds them
 * anew. Entries are read only after the main looper has run its queued work.
 */
package app.calllog

import android.app.Application
import android.os.Looper
import com.google.firebase.FirebaseApp
import app.chatevents.ChatMessagesEvent
import app.util.EventBusManager
import com.pelberen.sdk.models.CallLogAction
import com.pelberen.sdk.models.CallLogState
import com.pelberen.sdk.models.chat.ChatConversation
import com.pelberen.sdk.models.chat.ChatConversationMessageState
import com.pelberen.sdk.models.chat.ChatMessage
import com.pelberen.sdk.services.callLogsService.callLogDbHelper.CallLogDbHelper
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.FakeAndroidKeyStore
import testsupport.clearSingleton
import java.util.Date

/**
 * The call log as the SDK joins it: chat messages posted on the event bus become log entries.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallLogServiceTest {

    @Before
    fun keys() {
        FakeAndroidKeyStore.install()
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
    }

    @After
    fun drop() {
        // Unregisters before clearing the instance field, so it is the registered object that
        // leaves the buses.
        AppCallLogService.getInstance(RuntimeEnvironment.getApplication()).let { EventBusManager.unregisterAll(it) }
        clearSingleton(AppCallLogService::class.java, "instance")
        clearSingleton(CallLogDbHelper::class.java, "INSTANCE")
    }

    private fun message(from: String, outGoing: Boolean, state: ChatConversationMessageState) = ChatMessage().apply {
        chatConversation = ChatConversation().apply { participantId = "${from}_vid" }
        fromId = from
        message = "hello"
        date = Date(1_700_000_000_000L)
        isOutGoing = outGoing
        this.state = state
    }

    @Test
    fun chatMessagesOnTheBusBecomeLogEntries() {
        val service = AppCallLogService.getInstance(RuntimeEnvironment.getApplication())
        // Takes the first state in declaration order that is not Failed.
        val incoming = message("bob", false, ChatConversationMessageState.values().first { it != ChatConversationMessageState.Failed })
        val failed = message("carol", true, ChatConversationMessageState.Failed)

        // Bob's received message goes in the first list and carol's failed outgoing one in the
        // second; the asserts expect entries in that order.
        EventBusManager.getDefault().post(ChatMessagesEvent(listOf(incoming), listOf(failed)))
        // Runs every task queued on the main looper; the entries are read only after this.
        shadowOf(Looper.getMainLooper()).idle()

        val logs = service.callLogs
        assertEquals(listOf("bob", "carol"), logs.map { it.address })
        // A received message becomes Incoming, and a Failed outgoing one becomes Chat_Error.
        assertEquals(listOf(CallLogState.Incoming, CallLogState.Chat_Error), logs.map { it.callLogState })
        assertEquals(CallLogAction.Message, logs[0].callLogAction)
    }
}
