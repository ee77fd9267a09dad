/*
 * Lets the fragment serve as an attachment callback: invoke and dispatchItemClicked both end in
 * the fragment's launchViewerSafely for that attachment.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message

// Function reference to MessageReaderFragment.onItemClicked.
class ItemClickReference(
    private val receiver: MessageReaderFragment,
) : (Message.Attachment) -> Unit {
    override fun invoke(attachment: Message.Attachment) {
        dispatchItemClicked(attachment)
    }

    fun dispatchItemClicked(item: Message.Attachment) {
        receiver.launchViewerSafely(item)
    }
}
