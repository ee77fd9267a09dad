/*
 * Returns the messages of one list mode, filtered by the given text, by passing straight through
 * to the model's query; the result may be null.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.content.Context
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode
import com.belrorix.android.apis.subsystems.messagesubsystem.model.MessagesModel

fun MessageFrameFragment.loadMessagesData(
    model: MessagesModel,
    context: Context,
    msgType: MessagesListMode,
    filterText: String
): ArrayList<Message>? =
    model.queryMessages(context, msgType, filterText)
