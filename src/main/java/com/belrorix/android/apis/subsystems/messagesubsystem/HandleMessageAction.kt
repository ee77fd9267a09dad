/*
 * Maps a menu action's string resource id to the matching model call for one message.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.app.Activity
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message

internal fun MessageFrameFragment.handleMessageAction(
    actionId: Int,
    activity: Activity,
    msg: Message
) =
    when (actionId) {
        // A null model skips the call and yields null, and any id not listed here yields false.
        R.string.deleteMessage -> model?.deleteMessage(activity, msg)
        R.string.pinMessage -> model?.setPinned(activity, msg, true)
        R.string.unPinMessage -> model?.setPinned(activity, msg, false)
        else -> false
    }
