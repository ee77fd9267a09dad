/*
 * After composing, switches the list to the outbox if the message was sent, then fetches the
 * messages again.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode

private suspend fun MessageFrameFragment.fetchAfterCompose(isSent: Boolean) {
    if (isSent) {
        currentMode = MessagesListMode.OUTBOX
    }
    fetchMessages()
}
