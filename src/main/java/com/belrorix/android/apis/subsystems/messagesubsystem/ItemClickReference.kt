package com.belrorix.android.apis.subsystems.messagesubsystem

import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageDesc

// Function reference to MessageReaderFragment.onItemClicked.
class ItemClickReference(
    private val receiver: MessageReaderFragment,
) : (MessageDesc.Attachment) -> Unit {
    /**
     * invoke only forwards, so this object can be passed wherever a click callback function is
     * expected.
     */
    override fun invoke(p1: MessageDesc.Attachment) {
        dispatchItemClicked(p1)
    }

    fun dispatchItemClicked(item: MessageDesc.Attachment) {
        receiver.onItemClicked(item)
    }
}
