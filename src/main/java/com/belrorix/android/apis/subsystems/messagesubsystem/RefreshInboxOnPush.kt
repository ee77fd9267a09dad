/*
 * After a push, refreshes one list mode from the model but redraws the adapter only when that mode
 * is the inbox.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.content.Context
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode
import com.belrorix.android.apis.subsystems.messagesubsystem.model.MessagesModel

private suspend fun MessageFrameFragment.refreshInboxOnPush (
    model: MessagesModel,
    context: Context,
    msgType: MessagesListMode
) {
    // A null refresh result becomes an empty list, which clears the inbox view.
    val list =
        model.refreshMessages(activity ?: context, msgType, true) ?: arrayListOf()

    if (msgType == MessagesListMode.INBOX) {
        adapter.updateItems(list, msgType, model.getFilter(msgType))
    }
}
