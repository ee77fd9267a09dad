// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.messages.data.local.entities

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The chat messages on this device, in the order they came, observable as a flow. */
object MessageStore {
    private val messages = MutableStateFlow<List<Message>>(emptyList())

    val flow: StateFlow<List<Message>> get() = messages

    fun all(): List<Message> = messages.value

    @Synchronized
    fun add(message: Message) {
        messages.value = messages.value + message
    }

    /** Replaces the messages the test matches with what the change makes of them. */
    @Synchronized
    fun update(matches: (Message) -> Boolean, change: (Message) -> Message) {
        messages.value = messages.value.map { if (matches(it)) change(it) else it }
    }

    @Synchronized
    fun remove(matches: (Message) -> Boolean) {
        messages.value = messages.value.filterNot(matches)
    }
}
